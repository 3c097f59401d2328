package com.garvatia.acrm.bpm2.service.node;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.bpm2.BPM2EngineContext;
import com.garvatia.acrm.bpm2.model.beans.BPM2DefinitionPO;
import com.garvatia.acrm.bpm2.model.beans.BPM2ItemDefineBean;
import com.garvatia.acrm.bpm2.service.api.IBPM2DataService;
import com.garvatia.acrm.bpm2.service.vo.BPMEventListener;
import com.garvatia.acrm.bpm2.service.vo.BPMEventVO;
import com.garvatia.acrm.bpm2.service.vo.MessageVO;
import com.garvatia.acrm.bpm2.service.vo.TransitionVO;
import com.garvatia.acrm.commons.util.DateTimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * This is the base class for each node.
 */
public abstract class BaseNode implements Serializable
{
	/** SerialVersionUID */
	private static final long serialVersionUID = -3309440632190199257L;
	
	/** Logger */
	private static Logger logger = Logger.getLogger(BaseNode.class.getName());

	/** BPM2 definition key */
	protected String defKey = null;
	/** type */
	protected String type = null;
	/** name */
	protected String name = null;
	/** text */
	protected String text = null;
	/** variable list */
	protected List<BPM2ItemDefineBean> variableList = new ArrayList<BPM2ItemDefineBean>();
	/** transition list */
	protected List<TransitionVO> transitionList = new ArrayList<TransitionVO>();
	/** variable map */
	private Map<String, BPM2ItemDefineBean> variableMap = new HashMap<String, BPM2ItemDefineBean>();
	/** transition map */
	private Map<String, TransitionVO> transitionMap = new HashMap<String, TransitionVO>();
	/** message list */
	protected List<MessageVO> messageList = new ArrayList<MessageVO>();
	/** event map */
	protected Map<String, BPMEventVO> eventMap = null;
	/** Definition object */
	protected BPM2DefinitionPO definition = null;
	/** Data accessing service */
	protected IBPM2DataService bpm2DataService = null;

	/**
	 * Get the definition object
	 * 
	 * @return BPM2DefinitionPO
	 */
	public BPM2DefinitionPO getDefinition()
	{
		return definition;
	}

	/**
	 * Set the definition object
	 * 
	 * @param definition
	 */
	public void setDefinition(BPM2DefinitionPO definition)
	{
		this.definition = definition;
	}
	
	/**
	 * Add a message
	 * @param message
	 */
	public void addMessage(MessageVO message)
	{
		this.messageList.add(message);
	}

	/**
	 * Get list of message
	 * @return messageList
	 */
	public List<MessageVO> getMessageList()
	{
		return messageList;
	}

	/**
	 * Set message list
	 * @param messageList
	 */
	public void setMessageList(List<MessageVO> messageList)
	{
		this.messageList = messageList;
	}

	/**
	 * Constructor
	 * 
	 * @param definition
	 * @param type
	 * @param name
	 */
	public BaseNode(BPM2DefinitionPO definition, String type, String name)
	{
		this.definition = definition;
		this.type = type;
		this.name = name;
		// The data service is looked up by bean name on every construction, so a node can only be
		// built once the Spring context holds "bpm2DataService".
		this.bpm2DataService = (IBPM2DataService)SpringContextUtil.getBean("bpm2DataService");
	}

	/**
	 * Get definition ID
	 * 
	 * @return String
	 */
	public String getDefKey()
	{
		return defKey;
	}

	/**
	 * Set definition ID
	 * 
	 * @param defKey
	 */
	public void setDefKey(String defKey)
	{
		this.defKey = defKey;
	}

	/**
	 * Add a event
	 * 
	 * @param event
	 */
	public void addEvent(BPMEventVO event)
	{
		if (eventMap == null)
		{
			// The event map is created on the first event only and stays null until then, which is
			// why every reader checks it first.
			eventMap = new HashMap<String, BPMEventVO>();
		}
		// One event per name: adding a second event with the same name replaces the first.
		eventMap.put(event.getEventName(), event);
	}

	/**
	 * Get a event
	 * 
	 * @param eventName
	 * @return BPMEventVO
	 */
	public BPMEventVO getEvent(String eventName)
	{
		if (eventMap != null)
		{
			return eventMap.get(eventName);
		}
		return null;
	}

	/**
	 * Get transition list
	 * 
	 * @return transitionList
	 */
	public List<TransitionVO> getTransitionList()
	{
		return transitionList;
	}

	/**
	 * Add a transition
	 * 
	 * @param transitionVO
	 */
	public void addTransition(TransitionVO transitionVO)
	{
		// The list keeps every transition in insertion order, duplicates included, while the map
		// keeps only the last one added under each name, and that is the one getTransition
		// returns.
		transitionList.add(transitionVO);
		transitionMap.put(transitionVO.getName(), transitionVO);
	}

	/**
	 * Get a transition
	 * 
	 * @param transitionName
	 * @return transition
	 */
	public TransitionVO getTransition(String transitionName)
	{
		TransitionVO transition = transitionMap.get(transitionName);
		if (transition == null && eventMap != null)
		{
			// Fallback when no transition has that name: the first event whose target equals the
			// name yields a new TransitionVO of that event's type, built on each call and never
			// cached. HashMap value order is unspecified, so when several events match, the type
			// chosen is not fixed.
			List<BPMEventVO> eventList = new ArrayList<BPMEventVO>(eventMap.values());
			BPMEventVO event = null;
			for (int iEventIdx = 0; iEventIdx < eventList.size(); iEventIdx++)
			{
				event = eventList.get(iEventIdx);
				// A null transitionName reaches equals here and throws NullPointerException once
				// the event map exists.
				if (transitionName.equals(event.getTransitionTo()))
				{
					transition = new TransitionVO(event.getEventType(), event.getTransitionTo());
					break;
				}
			}
		}
		return transition;
	}

	/**
	 * Get variable list
	 * 
	 * @return variableList
	 */
	public List<BPM2ItemDefineBean> getVariableList()
	{
		return variableList;
	}

	/**
	 * Add a variable
	 * 
	 * @param variable
	 */
	public void addVarible(BPM2ItemDefineBean variable)
	{
		// The node keeps the object returned by cloneMe, not the argument, and the list and the
		// map share that object. A repeated code adds a second list entry, and the map keeps the
		// later one.
		BPM2ItemDefineBean variableClone = variable.cloneMe();
		variableList.add(variableClone);
		variableMap.put(variableClone.getCode(), variableClone);
	}

	/**
	 * Get a variable
	 * 
	 * @param varName
	 * @return BPM2ItemDefineBean
	 */
	public BPM2ItemDefineBean getVarible(String varName)
	{
		return variableMap.get(varName);
	}

	/**
	 * Get node type
	 * 
	 * @return type
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * Set node type
	 * 
	 * @param type
	 */
	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * Get node name
	 * 
	 * @return name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Set node name
	 * 
	 * @param name
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Get node text
	 * 
	 * @return text
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * Set node text
	 * 
	 * @param text
	 */
	public void setText(String text)
	{
		this.text = text;
	}

	@Override
	public int hashCode()
	{
		// Node identity is defKey plus name only. equals compares the same two fields, so a change
		// to one method needs the matching change in the other.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((defKey == null) ? 0 : defKey.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match: nodes of different subclasses with the same defKey and name are never
		// equal.
		if (getClass() != obj.getClass())
			return false;
		BaseNode other = (BaseNode) obj;
		if (defKey == null)
		{
			if (other.defKey != null)
				return false;
		}
		else if (!defKey.equals(other.defKey))
			return false;
		if (name == null)
		{
			if (other.name != null)
				return false;
		}
		else if (!name.equals(other.name))
			return false;
		return true;
	}

	@Override
	public String toString()
	{
		return null;
	}

	/**
	 * Load node
	 * 
	 * @param element
	 */
	public abstract void load(Element element);

	/**
	 * validate the node configuration
	 * 
	 * @return List<String>
	 */
	public abstract List<String> validate();

	/**
	 * enter method of base node
	 * 
	 * @param engineContext
	 * @throws Exception
	 */
	public void enter(BPM2EngineContext engineContext)
			throws Exception
	{

		// For internal log system
		StringBuilder strBuilder = null;
		String strLogMsg = null;
		String eventName = "start";
		BPMEventVO enterEvent = null;
		BPMEventListener lastEventListener = null;

		// Each entry writes one log line with the instance ID, node type and name, event name and
		// current time.
		strBuilder = new StringBuilder();
		strBuilder.append( String.format("instID:%s nodeType:%s nodeName:%s event:%s time:%s"
				, engineContext.getCurInstObj().getInstID()
				, this.type
				, this.name
				, eventName
				, DateTimeUtil.convertDateToStr( new Date() )
				) );
		strLogMsg = strBuilder.toString();
		logger.info( strLogMsg );
		
		// Perform enter event listener
		if (eventMap != null && eventMap.size() > 0)
		{
			// "start" listeners run in list order before the current node name is saved. Any
			// exception from loading, creating or notifying a listener propagates and skips the
			// save below.
			enterEvent = eventMap.get( eventName );
			if ( (enterEvent != null) && (enterEvent.getEventListenerList() != null) && (enterEvent.getEventListenerList().size() > 0) )
			{
				// Execute all event listener in list
				for (int iEventIdx = 0; iEventIdx < enterEvent.getEventListenerList().size(); iEventIdx++)
				{
					lastEventListener = enterEvent.getEventListenerList().get(iEventIdx);
					Class<?> listenerClass = Class.forName(lastEventListener.getClassName());
					// A fresh listener is created on each call through its no-argument
					// constructor, so no listener state carries over between entries. The named
					// class must implement BPMEventListener, or the cast throws
					// ClassCastException.
					BPMEventListener listener = (BPMEventListener) listenerClass.newInstance();
					listener.notify(engineContext);
				}
			}
		}
		
		// The instance records this node and is persisted only after every start listener has
		// returned normally.
		engineContext.getCurInstObj().setCurNodeName( this.name );
		this.bpm2DataService.modifyProcessInst( engineContext.getCurInstObj() );
	}

	/**
	 * leave method of base node by given name
	 * 
	 * @param engineContext
	 * @throws Exception
	 */
	public void leaveByGivenName(BPM2EngineContext engineContext, String leaveTransitionName)
			throws Exception
	{
		// For internal log system
		StringBuilder strBuilder = null;
		String strLogMsg = null;
		String eventName = "end";

		strBuilder = new StringBuilder();
		// This variant only logs, and it always appends the leave name, which prints as "null"
		// when absent. It runs no "end" listeners.
		strBuilder.append( String.format("instID:%s nodeType:%s nodeName:%s event:%s time:%s leave:%s"
				, engineContext.getCurInstObj().getInstID()
				, this.type
				, this.name
				, eventName
				, DateTimeUtil.convertDateToStr( new Date() )
				, leaveTransitionName
				) );
		strLogMsg = strBuilder.toString();
		logger.info( strLogMsg );
				
	}

	
	/**
	 * leave method of base node
	 * 
	 * @param engineContext
	 * @return BaseNode
	 * @throws Exception
	 */
	public BaseNode leave(BPM2EngineContext engineContext, TransitionVO leaveTransition)
			throws Exception
	{
		// For internal log system
		StringBuilder strBuilder = null;
		String strLogMsg = null;
		String eventName = "end";
		BPMEventVO leaveEvent = null;
		BPMEventListener lastEventListener = null;

		strBuilder = new StringBuilder();
		strBuilder.append( String.format("instID:%s nodeType:%s nodeName:%s event:%s time:%s"
				, engineContext.getCurInstObj().getInstID()
				, this.type
				, this.name
				, eventName
				, DateTimeUtil.convertDateToStr( new Date() )
				) );

		// With no transition the log line has no leave part.
		if ( leaveTransition != null )
		{
			strBuilder.append(" leave:" ).append( leaveTransition.getName() );
		}
		
		strLogMsg = strBuilder.toString();
		logger.info( strLogMsg );
		
		// Perform leave event listener
		if (eventMap != null && eventMap.size() > 0)
		{
			// "end" listeners follow the same rules as in enter: list order, one fresh instance
			// each. Nothing is persisted here.
			leaveEvent = eventMap.get( eventName );
			if ( (leaveEvent != null) && (leaveEvent.getEventListenerList() != null) && (leaveEvent.getEventListenerList().size() > 0) )
			{
				// Execute all event listener in list
				for (int iEventIdx = 0; iEventIdx < leaveEvent.getEventListenerList().size(); iEventIdx++)
				{
					lastEventListener = leaveEvent.getEventListenerList().get(iEventIdx);
					Class<?> listenerClass = Class.forName(lastEventListener.getClassName());
					BPMEventListener listener = (BPMEventListener) listenerClass.newInstance();
					listener.notify(engineContext);
				}
				return null;
			}
		}
		return null;
	}
}
