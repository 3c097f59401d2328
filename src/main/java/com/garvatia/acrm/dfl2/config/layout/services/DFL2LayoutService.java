/*
 * Service layer for layout pages, their layout items and the form-action show areas tied to them.
 * Each method forwards its arguments to the Hibernate DAO inside a try/catch that logs the
 * exception message and rethrows the same exception, so callers still see every failure. The
 * delete-by-id methods look the record up first and delete it only when it exists. The two
 * ordering methods turn "id:seq" strings into sequence numbers and save each record in turn. Only
 * the show-area deletion by layout item builds raw SQL for the JDBC service; both collaborators
 * are injected through setters and must be set before any call.
 */
package com.garvatia.acrm.dfl2.config.layout.services;

import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.dfl2.config.layout.dao.IDFL2LayoutDaoHibernate;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2FormActionShowAreaBean;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2LayoutBean;
import com.garvatia.acrm.dfl2.config.layout.models.beans.DFL2LayoutItemBean;

import java.util.List;

import org.apache.log4j.Logger;

public class DFL2LayoutService implements IDFL2LayoutService {

	/**
	 * One logger is shared by all instances; the catch blocks log only the exception message, not
	 * its stack trace.
	 */
	private static Logger logger = Logger.getLogger(DFL2LayoutService.class);

	/**
	 * Used by every method except deleteFormActionShowAreaByLayoutItemID; if it is still null, a
	 * call throws NullPointerException, which the catch block logs and rethrows.
	 */
	private IDFL2LayoutDaoHibernate dfl2LayoutDaoHibernate = null;
	/**
	 * Used only by deleteFormActionShowAreaByLayoutItemID.
	 */
	private IJDBCService jdbcService = null;

	public IDFL2LayoutDaoHibernate getDfl2LayoutDaoHibernate() {
		return dfl2LayoutDaoHibernate;
	}

	public void setDfl2LayoutDaoHibernate(
			IDFL2LayoutDaoHibernate dfl2LayoutDaoHibernate) {
		this.dfl2LayoutDaoHibernate = dfl2LayoutDaoHibernate;
	}

	public IJDBCService getJdbcService() {
		return jdbcService;
	}

	public void setJdbcService(IJDBCService jdbcService) {
		this.jdbcService = jdbcService;
	}

	@Override
	public List<DFL2LayoutBean> getLayoutList(String isEnabled)
			throws Exception {
		try {
			return this.dfl2LayoutDaoHibernate.getLayoutList(isEnabled);
		} catch (Exception ex) {
			// Rethrowing the caught object keeps its type and stack trace for the caller; every
			// method below follows this same pattern.
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public DFL2LayoutBean getLayoutBeanById(Long layoutID) throws Exception {
		try {
			return this.dfl2LayoutDaoHibernate.getLayoutBeanById(layoutID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void saveOrUpdateLayoutBean(DFL2LayoutBean layoutBean)
			throws Exception {
		try {
			this.dfl2LayoutDaoHibernate.saveOrUpdateLayoutBean(layoutBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteLayoutBean(DFL2LayoutBean layoutBean) throws Exception {
		try {
			// A null bean is ignored without a DAO call and without an error.
			if (layoutBean != null) {
				this.dfl2LayoutDaoHibernate.deleteLayoutBean(layoutBean);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteLayoutBean(Long layoutID) throws Exception {
		try {
			// An unknown id returns null from the lookup, so nothing is deleted and no error is
			// raised.
			DFL2LayoutBean layoutBean = this.dfl2LayoutDaoHibernate
					.getLayoutBeanById(layoutID);
			if (layoutBean != null) {
				this.dfl2LayoutDaoHibernate.deleteLayoutBean(layoutBean);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void orderLayouts(String[] layoutOrder) throws Exception {
		try {
			// A null or empty array leaves every sequence number unchanged.
			if (layoutOrder != null && layoutOrder.length > 0) {
				for (String order : layoutOrder) {
					// Each entry has the form "id:seq", so "15:3" sets layout 15's seqNum to 3.
					// Entries without exactly one colon, such as "15" or "15:3:1", are skipped,
					// and "15:" also splits to one part and is skipped. A non-numeric part throws
					// NumberFormatException and ends the loop, after the earlier entries have
					// already been passed to saveOrUpdateLayoutBean.
					String[] idOrder = order.split(":");
					if (idOrder.length == 2) {
						DFL2LayoutBean layoutBean = this.dfl2LayoutDaoHibernate
								.getLayoutBeanById(Long.valueOf(idOrder[0]));
						if (layoutBean != null) {
							// The value is stored as given, with no check for duplicates or gaps
							// between layouts.
							layoutBean.setSeqNum(Integer.parseInt(idOrder[1]));
							this.dfl2LayoutDaoHibernate
									.saveOrUpdateLayoutBean(layoutBean);
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public List<DFL2LayoutItemBean> getLayoutItemList(Long layoutID)
			throws Exception {
		try {
			return this.dfl2LayoutDaoHibernate.getLayoutItemList(layoutID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public List<DFL2LayoutItemBean> getLayoutItemList(Long layoutID,
			Integer pageIndex, String contentType, Long contentID)
			throws Exception {
		try {
			return this.dfl2LayoutDaoHibernate.getLayoutItemList(layoutID,
					pageIndex, contentType, contentID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public List<DFL2LayoutItemBean> getExceptLayoutItemList(Long layoutID,
			Integer pageIndex) throws Exception {
		try {
			return this.dfl2LayoutDaoHibernate.getExceptLayoutItemList(
					layoutID, pageIndex);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public DFL2LayoutItemBean getLayoutItemBeanById(Long layoutItemID)
			throws Exception {
		try {
			return this.dfl2LayoutDaoHibernate
					.getLayoutItemBeanById(layoutItemID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void saveOrUpdateLayoutItemBean(DFL2LayoutItemBean layoutItemBean)
			throws Exception {
		try {
			this.dfl2LayoutDaoHibernate
					.saveOrUpdateLayoutItemBean(layoutItemBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteLayoutItemBean(DFL2LayoutItemBean layoutItemBean)
			throws Exception {
		try {
			// A null bean is ignored without a DAO call, as in deleteLayoutBean.
			if (layoutItemBean != null) {
				this.dfl2LayoutDaoHibernate
						.deleteLayoutItemBean(layoutItemBean);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteLayoutItemBean(Long layoutItemID) throws Exception {
		try {
			DFL2LayoutItemBean layoutItemBean = this.dfl2LayoutDaoHibernate
					.getLayoutItemBeanById(layoutItemID);
			if (layoutItemBean != null) {
				this.dfl2LayoutDaoHibernate
						.deleteLayoutItemBean(layoutItemBean);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void orderLayoutItems(String[] layoutItemOrder) throws Exception {
		try {
			if (layoutItemOrder != null && layoutItemOrder.length > 0) {
				for (String order : layoutItemOrder) {
					// Same "id:seq" format and skipping rules as orderLayouts, so "42:1" sets
					// layout item 42's seqNum to 1.
					String[] idOrder = order.split(":");
					if (idOrder.length == 2) {
						DFL2LayoutItemBean layoutItemBean = this.dfl2LayoutDaoHibernate
								.getLayoutItemBeanById(Long.valueOf(idOrder[0]));
						if (layoutItemBean != null) {
							layoutItemBean
									.setSeqNum(Integer.parseInt(idOrder[1]));
							this.dfl2LayoutDaoHibernate
									.saveOrUpdateLayoutItemBean(layoutItemBean);
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public List<DFL2FormActionShowAreaBean> getFormActionShowAreaList(
			Long layoutID) throws Exception {
		try {
			return this.dfl2LayoutDaoHibernate
					.getFormActionShowAreaList(layoutID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public DFL2FormActionShowAreaBean getFormActionShowAreaBeanByID(
			Long showAreaID) throws Exception {
		try {
			return this.dfl2LayoutDaoHibernate
					.getFormActionShowAreaBeanByID(showAreaID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public DFL2FormActionShowAreaBean getFormActionShowAreaBean(Long layoutID,
			Long formActionID) throws Exception {
		try {
			return this.dfl2LayoutDaoHibernate.getFormActionShowAreaBean(
					layoutID, formActionID);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void saveOrUpdateFormActionShowAreaBean(
			DFL2FormActionShowAreaBean showAreaBean) throws Exception {
		try {
			this.dfl2LayoutDaoHibernate
					.saveOrUpdateFormActionShowAreaBean(showAreaBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteFormActionShowAreaBean(
			DFL2FormActionShowAreaBean showAreaBean) throws Exception {
		try {
			// This overload has no null check; whatever it receives goes straight to the DAO.
			this.dfl2LayoutDaoHibernate.deleteFormActionShowAreaBean(showAreaBean);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void deleteFormActionShowAreaBean(Long showAreaID) throws Exception {
		try {
			DFL2FormActionShowAreaBean showAreaBean = this.dfl2LayoutDaoHibernate.getFormActionShowAreaBeanByID(showAreaID);
			// A missing show area is skipped without an error.
			if(showAreaBean != null){
				this.dfl2LayoutDaoHibernate.deleteFormActionShowAreaBean(showAreaBean);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		}
	}

    @Override
    public void deleteFormActionShowAreaByLayoutItemID(Long layoutItemID) throws Exception {
        try {
            // A null id skips the delete entirely, so no SQL is executed.
            if(layoutItemID != null){
                // removes every show area whose name contains "page" followed by the item id and no further digit
                StringBuffer sbSql = new StringBuffer(255);
                sbSql.append("DELETE FROM DFL2_FORM_ACTION_SHOW_AREA WHERE 1=1");
                // For id 12 this clause matches any AREA_NAME containing "page12", such as
                // "page12" or "page12_b".
                sbSql.append(" AND AREA_NAME LIKE '%page").append(layoutItemID).append("%'");
                // The ten NOT LIKE clauses for "page120" through "page129" keep id 12 from also
                // removing "page123". Each clause tests the whole name, so a name holding both
                // "page12" and "page125" is kept.
                for (int digit = 0; digit <= 9; digit++) {
                    sbSql.append(" AND AREA_NAME NOT LIKE '%page").append(layoutItemID).append(digit).append("%'");
                }
                String delSql = sbSql.toString();
                // The statement runs through the JDBC service, not the Hibernate DAO the other
                // methods use.
                this.jdbcService.executeSQL(delSql);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            throw ex;
        }
    }

}
