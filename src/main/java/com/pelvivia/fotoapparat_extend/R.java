package com.pelvivia.fotoapparat_extend;

public final class R{
    public static final class animator{
        public static final int focus_inner	= 0x7f020003;
        public static final int focus_outer	= 0x7f020004;
    }
    public static final class dimen{
        public static final int focus_diameter = 0x7f070094;
    }
    public static final class drawable{
        public static final int focus_inner = 0x7f0800cb;
        public static final int focus_outer = 0x7f0800cc;
    }
}
