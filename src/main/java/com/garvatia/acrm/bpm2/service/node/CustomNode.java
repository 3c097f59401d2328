package com.garvatia.acrm.bpm2.service.node;

import com.garvatia.acrm.bpm2.BPM2EngineContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.service.vo.BPMEventListener;
import com.garvatia.acrm.bpm2.service.vo.TransitionVO;

import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * This is custom node. A piece of business of process will be execute.
 */
public class CustomNode extends BaseNode
{
	/** SerialVersionUID */
	private static final long serialVersionUID = 2032582411741585354L;
	
	/** class name of the custom activity */
	private String className = null;

	/**
	 * Get class name
	 * @return className
	 */
	public String getClassName()
	{
		return className;
	}

	/**
	 * Set class name
	 * @param className
	 */
	public void setClassName(String className)
	{
		this.className = className;
	}

	/**
	 * Constructor
	 * @param defintion
	 * @param type
	 * @param name
	 */
	public CustomNode(BPM2DefinitionPO defintion, String type, String name)
	{
		super(defintion, type, name);
	}

	@Override
	public void load(Element element)
	{
		// The class attribute is optional. When it is absent, className keeps its earlier value,
		// which is null unless setClassName was called.
		Attribute attribute = element.attribute( "class" );
		if ( attribute != null )
		{
			this.className = attribute.getValue();
		}
	}

	@Override
	public List<String> validate()
	{
		return null;
	}

	@Override
	public BaseNode leave(BPM2EngineContext engineContext, TransitionVO leaveTransition)
	{
		return this.definition.getNode(leaveTransition.getTo());
	}

	/**
	 * leave by a given name
	 */
	@Override
	public void leaveByGivenName(BPM2EngineContext engineContext, String leaveTransitionName)
			throws Exception
	{
		super.leaveByGivenName( engineContext, leaveTransitionName );
	}

	@Override
	public void enter(BPM2EngineContext engineContext)
			throws Exception
	{
		super.enter(engineContext);

		// Order: start listeners and the node save, then the activity, then end listeners.
		// className must name a BPMEventListener with a no-argument constructor, and a null
		// className makes Class.forName throw NullPointerException.
		Class<?> customeActivityClass = Class.forName( this.className );
		BPMEventListener customeActivity = (BPMEventListener) customeActivityClass.newInstance();
		customeActivity.notify(engineContext);
		// super.leave is called directly because this class's own leave override only names the
		// next node. The null transition keeps the leave part out of the log.
		super.leave( engineContext, null );
	}
}
