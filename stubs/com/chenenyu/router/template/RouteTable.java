// Stand-in for the Router library (com.chenenyu.router.template): fills the route table (name -> Activity).
package com.chenenyu.router.template;

import java.util.Map;

public interface RouteTable {
    void handle(Map<String, Class<?>> map);
}
