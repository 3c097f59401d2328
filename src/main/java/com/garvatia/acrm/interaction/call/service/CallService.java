/*
 * Service that hands call reads to a JDBC DAO and call writes to Hibernate DAOs. Every method logs
 * a failure and rethrows it wrapped in a new Exception whose cause is the original. addCall works
 * in a fixed order: it builds and inserts the nested interaction first, links the call to it,
 * assigns a call log ID if none is set, then inserts the call. All four collaborators are injected
 * through setters and must be set before the matching method runs, or that method fails on a null
 * reference.
 */
package com.garvatia.acrm.interaction.call.service;

import com.garvatia.acrm.accredit.model.beans.GroupBean;
import com.garvatia.acrm.commons.Pager;
import com.garvatia.acrm.commons.sequence.ISequenceService;
import com.garvatia.acrm.interaction.call.dao.ICallDaoHibernate;
import com.garvatia.acrm.interaction.call.dao.ICallDaoJdbc;
import com.garvatia.acrm.interaction.call.model.CallBean;
import com.garvatia.acrm.interaction.common.dao.IInteractionDaoHibernate;

import java.util.List;

import org.apache.log4j.Logger;

public class CallService implements ICallService {
    private final Logger logger = Logger.getLogger(CallService.class.getName());
    /** dao **/
    private ICallDaoHibernate callDaoHibernate = null;
    /**
     * Serves every read method: the single-call lookups and both list queries.
     */
    private ICallDaoJdbc callDaoJdbc = null;
    /**
     * Used only by addCall, to insert the interaction row ahead of the call row.
     */
    private IInteractionDaoHibernate interactionDaoHibernate = null;

    /** service **/
    private ISequenceService sequenceService = null;

    public ICallDaoHibernate getCallDaoHibernate() {
        return callDaoHibernate;
    }

    public void setCallDaoHibernate(ICallDaoHibernate callDaoHibernate) {
        this.callDaoHibernate = callDaoHibernate;
    }

    public ICallDaoJdbc getCallDaoJdbc() {
        return callDaoJdbc;
    }

    public void setCallDaoJdbc(ICallDaoJdbc callDaoJdbc) {
        this.callDaoJdbc = callDaoJdbc;
    }

    public IInteractionDaoHibernate getInteractionDaoHibernate() {
        return interactionDaoHibernate;
    }

    public void setInteractionDaoHibernate(IInteractionDaoHibernate interactionDaoHibernate) {
        this.interactionDaoHibernate = interactionDaoHibernate;
    }

    public ISequenceService getSequenceService() {
        return sequenceService;
    }

    public void setSequenceService(ISequenceService sequenceService) {
        this.sequenceService = sequenceService;
    }

    @Override
    public CallBean getCallByCallID(String callID, String extn) throws Exception {
        try {
            return callDaoJdbc.getCallByCallID(callID, extn);
        }
        catch (Exception ex) {
            // The error is logged here and then rethrown, so a caller that also logs will record
            // it twice; the wrapper keeps the DAO failure as its cause.
            logger.error(ex);
            throw new Exception(ex);
        }
    }

    @Override
    public CallBean getCallByInteractionID(String interactionID) throws Exception {
        try {
            return callDaoJdbc.getCallByInteractionID(interactionID);
        }
        catch (Exception ex) {
            logger.error(ex);
            throw new Exception(ex);
        }
    }

    @Override
    public CallBean getCallByTask(String taskID, String startCallTime) throws Exception{
        try {
            return callDaoJdbc.getCallByTask(taskID, startCallTime);
        }
        catch (Exception ex) {
            logger.error(ex);
            throw new Exception(ex);
        }
    }

    @Override
    public List<CallBean> getCallList(String fromTime, String toTime, String callDir, String custID, Integer priority,
            String createBy, String skillGroup, String callerID, String calledID, List<GroupBean> userGroups, Pager pager)
        throws Exception {

        try {
            return callDaoJdbc.getCallList(fromTime, toTime, callDir, custID, priority, createBy, skillGroup, callerID,
                calledID, userGroups, pager);
        }
        catch (Exception ex) {
            logger.error(ex);
            throw new Exception(ex);
        }
    }

    @Override
    public List<CallBean> getCallListByTaskID(String taskID) throws Exception {
        try {
            // Calls the one-argument getCallList overload on the JDBC DAO, which takes only the
            // task ID.
            return callDaoJdbc.getCallList(taskID);
        }
        catch (Exception ex) {
            logger.error(ex);
            throw new Exception(ex);
        }
    }

    @Override
    public void addCall(CallBean callIn) throws Exception {
        try {
            /** insert interaction **/
            callIn.getInteractionBean().setInteractionID(sequenceService.getNewSeq("TBL_INTERACTIONS", 1));
            // Fixed defaults for every call interaction: priority -1, type "call", state
            // "processed", source "new".
            callIn.getInteractionBean().setPriority(-1);
            callIn.getInteractionBean().setInteractionType("call");
            // Direction, times and agent are copied from the call, so those call fields should be
            // set before addCall runs.
            callIn.getInteractionBean().setInteractionDir(callIn.getCallDir());
            callIn.getInteractionBean().setCreateTime(callIn.getStartTime());
            callIn.getInteractionBean().setCreateBy(callIn.getAgentID());
            callIn.getInteractionBean().setState("processed");
            callIn.getInteractionBean().setProcessTime(callIn.getEndTime());
            callIn.getInteractionBean().setProcessBy(callIn.getAgentID());
            callIn.getInteractionBean().setInteractionSource("new");

            // The interaction is inserted before the call because the call then takes this
            // interaction's ID as its interactionID.
            interactionDaoHibernate.addInteractionBean(callIn.getInteractionBean());

            /** insert call log **/
            callIn.setInteractionID(callIn.getInteractionBean().getInteractionID());
            // An ID the caller has already set is kept; only a null one is replaced from the call
            // sequence.
            if (callIn.getCallLogID() == null) {
                callIn.setCallLogID(sequenceService.getNewSeq("TBL_INTERACTION_CALL", 1));
            }

            callDaoHibernate.addCall(callIn);
        }
        catch (Exception ex) {
            logger.error(ex);
            throw new Exception(ex);
        }
    }

    @Override
    public void modifyCall(CallBean callIn) throws Exception {
        try {
            // Unlike addCall, this assigns no IDs and does not touch the nested interaction; the
            // bean is passed to the DAO exactly as given.
            callDaoHibernate.modifyCall(callIn);
        }
        catch (Exception ex) {
            logger.error(ex);
            throw new Exception(ex);
        }
    }
}
