/*
 * Mutable holder that bundles an event type, a list of messages and an optional message locator
 * into one object. The two-argument constructor sets only the type and the list, so the locator
 * stays null until setLocator is called.
 */
package app.im.login;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.List;

/**
 * 交互消息列表 <br/>
 */
public class MessageBatch
{
	public ImEvent.ImEventType type;
	
	public List<TIMMessage> messages;

	/**
	 * Never set by either constructor, so callers must handle a null locator.
	 */
	public TIMMessageLocator locator;
	
	public MessageBatch(ImEvent.ImEventType type, List<TIMMessage> messages)
	{
		this.type = type;
		this.messages = messages;
	}
    
    public ImEvent.ImEventType getType()
    {
        return type;
    }

    public List<TIMMessage> getMessages()
    {
        return messages;
    }

    public TIMMessageLocator getLocator()
    {
        return locator;
    }

    public void setType(ImEvent.ImEventType type)
    {
        this.type = type;
    }

    public void setMessages(List<TIMMessage> messages)
    {
        this.messages = messages;
    }

    public void setLocator(TIMMessageLocator locator)
    {
        this.locator = locator;
    }

    /**
     * Leaves type, messages and locator null; callers fill them through the setters.
     */
    public MessageBatch(){
    }
    
}
