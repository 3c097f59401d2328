/*
 * Drives the table designer's admin actions end to end against the database, with each test
 * building its own table through newTable under a distinct TBL_DF_T code. Most tests then make a
 * form group and pick a form from it. Actions are called by path with flat name/value pairs, and
 * results are checked two ways: request attributes such as errorList or the list attributes, and
 * rows read back with value, which yields a string or null when no row matches. Each validation
 * check saves a blank required name and expects that name as a key of the errorList map.
 */
package com.garvatia.acrm.dfl2;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.garvatia.acrm.application.SpringContextUtil;
import com.garvatia.acrm.commons.jdbc.IJDBCService;
import com.garvatia.acrm.dfl2.config.table.models.beans.DFL2FieldBean;

/** The designer: tables, fields, options, form groups, forms, items, sort items, form actions. */
public class DFL2ConfigTest extends Dfl2TestCase {

	/**
	 * The field save below sends a blank fieldName, so it should be rejected and add nothing; the
	 * 4 listed fields are therefore the ones the table already had after newTable.
	 */
	public void testTableAndFieldsMakeTheRealTable() throws Exception {
		// Here errorList is a map keyed by the form field that failed, so the blank tableName
		// shows up as the key "tableName".
		Map<?, ?> errors = (Map<?, ?>) run("/dfl2/table/save.action", "operFlag", "add", "tableCode", "TBL_DF_T1",
				"tableName", "", "tableType", "entity", "seqNum", "1").getAttribute("errorList");
		assertTrue(errors.containsKey("tableName"));
		String tableID = newTable("TBL_DF_T1");
		errors = (Map<?, ?>) run("/dfl2/field/save.action", "operFlag", "add", "tableID", tableID, "fieldCode", "X",
				"fieldName", "", "dataType", "text", "fieldLength", "5", "showType", "text", "validateType", "text")
				.getAttribute("errorList");
		assertTrue(errors.containsKey("fieldName"));
		// The physical table is checked through the jdbcService bean, since saving the design must
		// also create a real database table with a 50-long NAME column.
		IJDBCService jdbc = (IJDBCService) SpringContextUtil.getBean("jdbcService");
		assertTrue(jdbc.isTableExist("TBL_DF_T1"));
		assertEquals(50, jdbc.getColumnLen("TBL_DF_T1", "NAME"));
		// IS_ENABLED is stored as the text "1" or "0", which is why the values are compared as
		// strings.
		assertEquals("1", value("SELECT IS_ENABLED FROM DFL2_TABLE WHERE ID=?", Long.valueOf(tableID)));
		run("/dfl2/table/disable.action", "tableID", tableID);
		assertEquals("0", value("SELECT IS_ENABLED FROM DFL2_TABLE WHERE ID=?", Long.valueOf(tableID)));
		List<?> fields = (List<?>) run("/dfl2/field/list.action", "tableID", tableID).getAttribute("fieldList");
		assertEquals(4, fields.size());
		run("/dfl2/table/delete.action", "tableID", tableID); // its fields go with it
		// A null here means no field row is left for the table at all.
		assertNull(value("SELECT ID FROM DFL2_TABLE_FIELD WHERE TABLE_ID=?", Long.valueOf(tableID)));
	}

	/**
	 * The option is owned by namespace "DF levels" and not by a field, which fieldID 0 and
	 * ownerType 0 express. A field then points its optionHandler at that namespace, so the options
	 * are reached indirectly.
	 */
	public void testNamespaceOptionsAndHandler() throws Exception {
		run("/dfl2/namespace/namespaceSave.action", "operFlag", "add", "namespaceName", "DF levels", "isTreeShow", "0", "seqNum", "1");
		String ns = value("SELECT ID FROM DFL2_TABLE_FIELD_OPTION_NSPACE WHERE NAMESPACE_NAME='DF levels'");
		run("/dfl2/option/save.action", "operFlag", "add", "fieldID", "0", "namespaceID", ns, "ownerType", "0",
				"parentID", "0", "optionID", "01", "optionName", "Gold", "isEnabled", "1", "seqNum", "1");
		Map<?, ?> errors = (Map<?, ?>) run("/dfl2/option/save.action", "operFlag", "add", "fieldID", "0", "namespaceID", ns,
				"ownerType", "0", "parentID", "0", "optionID", "02", "optionName", "", "isEnabled", "1", "seqNum", "2")
				.getAttribute("errorList");
		assertTrue(errors.containsKey("optionName"));
		assertEquals(1, ((List<?>) run("/dfl2/option/list.action", "fieldID", "0", "namespaceID", ns)
				.getAttribute("childOptionBeanList")).size());
		String tableID = newTable("TBL_DF_T2");
		// The optionHandler value is a class name followed by a query string. Here that string
		// carries fieldID=0 and the namespace ID, so loading the field's options yields the
		// namespace's options.
		run("/dfl2/field/save.action", "operFlag", "add", "tableID", tableID, "fieldCode", "GRADE", "fieldName", "Grade",
				"dataType", "text", "fieldLength", "5", "showType", "tree", "validateType", "text", "isVirtual", "0",
				"isEnabled", "0", "isMandatory", "0", "decimalLength", "0", "seqNum", "5",
				"optionHandler", "com.garvatia.acrm.dfl2.common.OptionBeanLoader?fieldID=0&namespaceID=" + ns);
		String grade = value("SELECT ID FROM DFL2_TABLE_FIELD WHERE FIELD_CODE='GRADE' AND TABLE_ID=?", Long.valueOf(tableID));
		List<?> options = (List<?>) run("/dfl2/option/loadOptionHandlerList.action", "fieldID", grade, "parentID", "0")
				.getAttribute("optionList");
		assertEquals(1, options.size());
		DFL2FieldBean status = new DFL2FieldBean(); // a handler that takes only a condition, as the campaign ones
		status.setShowType("select");
		status.setOptionHandler("com.garvatia.acrm.campaign2.util.Campaign2StatusListHandler?1=1");
		// The options are filled straight into the bean with no database row behind the field.
		// This checks that a handler whose query string is only a condition like 1=1 still
		// produces options.
		DFL2Util.fillFieldOptionList(status, null, Locale.CHINA);
		assertFalse(status.getOptionList().isEmpty());
	}

	public void testFormGroupMakesFormsAndForms() throws Exception {
		String groupID = newFormGroup(newTable("TBL_DF_T3"), "DF group 3");
		assertEquals("5", value("SELECT COUNT(*) FROM DFL2_FORM WHERE FORM_GROUP_ID=?", Long.valueOf(groupID)));
		assertEquals(1, ((List<?>) run("/dfl2/formGroup/list.action", "tableCode", "TBL_DF_T3").getAttribute("formGroupList")).size());
		assertEquals(1, ((List<?>) run("/dfl2/formGroup/list.action", "tableCode", "TBL_CONFIG_REGION").getAttribute("formGroupList")).size());
		String tableID = value("SELECT TABLE_ID FROM DFL2_FORM_GROUP WHERE ID=?", Long.valueOf(groupID));
		Map<?, ?> errors = (Map<?, ?>) run("/dfl2/form/save.action", "operFlag", "add", "formGroupID", groupID, "tableID",
				tableID, "formName", "", "formType", "list", "resolveType", "form", "pageSize", "10", "seqNum", "6")
				.getAttribute("errorList");
		assertTrue(errors.containsKey("formName"));
		run("/dfl2/form/save.action", "operFlag", "add", "formGroupID", groupID, "tableID", tableID, "formName", "Extra",
				"formType", "list", "resolveType", "form", "pageSize", "10", "isEnabled", "0", "seqNum", "6");
		String extra = value("SELECT ID FROM DFL2_FORM WHERE FORM_NAME='Extra' AND FORM_GROUP_ID=?", Long.valueOf(groupID));
		run("/dfl2/form/enable.action", "formID", extra);
		assertEquals("0", value("SELECT IS_ENABLED FROM DFL2_FORM WHERE ID=?", Long.valueOf(extra)));
		run("/dfl2/item/itemsCopy.action", "formID", extra, "fieldIDs",
				value("SELECT MIN(ID) FROM DFL2_TABLE_FIELD WHERE TABLE_ID=?", Long.valueOf(tableID)));
		run("/dfl2/form/delete.action", "formID", extra);
		assertNull(value("SELECT ID FROM DFL2_FORM WHERE ID=?", Long.valueOf(extra)));
		assertEquals("0", value("SELECT COUNT(*) FROM DFL2_FORM_ITEM WHERE FORM_ID=?", Long.valueOf(extra))); // its items go too
	}

	/**
	 * An item is deleted, then every field of the table is copied back into the form, and one item
	 * is attached to a new item class.
	 */
	public void testItemsAndItemClasses() throws Exception {
		String formID = form(newFormGroup(newTable("TBL_DF_T4"), "DF group 4"), "search");
		String count = "SELECT COUNT(*) FROM DFL2_FORM_ITEM WHERE FORM_ID=?";
		int items = Integer.parseInt(value(count, Long.valueOf(formID)));
		String itemID = value("SELECT MIN(ID) FROM DFL2_FORM_ITEM WHERE FORM_ID=?", Long.valueOf(formID));
		run("/dfl2/item/itemDelete.action", "itemID", itemID);
		assertEquals(String.valueOf(items - 1), value("SELECT COUNT(*) FROM DFL2_FORM_ITEM WHERE FORM_ID=?", Long.valueOf(formID)));
		// STRING_AGG joins every field ID of the form's table into one comma list, such as
		// "11,12,13,14", which is the format itemsCopy takes in fieldIDs.
		String fieldIDs = value("SELECT STRING_AGG(CAST(ID AS VARCHAR), ',') FROM DFL2_TABLE_FIELD WHERE TABLE_ID="
				+ "(SELECT TABLE_ID FROM DFL2_FORM WHERE ID=?)", Long.valueOf(formID));
		run("/dfl2/item/itemsCopy.action", "formID", formID, "fieldIDs", fieldIDs);
		assertEquals("4", value("SELECT COUNT(*) FROM DFL2_FORM_ITEM WHERE FORM_ID=?", Long.valueOf(formID)));
		run("/dfl2/itemClass/save.action", "operFlag", "add", "formID", formID, "parentID", "0", "className", "Basic",
				"isEnabled", "1", "seqNum", "1");
		String classID = value("SELECT ID FROM DFL2_FORM_ITEM_CLASS WHERE FORM_ID=?", Long.valueOf(formID));
		itemID = value("SELECT MIN(ID) FROM DFL2_FORM_ITEM WHERE FORM_ID=?", Long.valueOf(formID));
		run("/dfl2/item/classItemCopy.action", "itemID", itemID, "itemClassID", classID);
		assertEquals(1, ((List<?>) run("/dfl2/item/itemList.action", "formID", formID, "itemClassID", classID)
				.getAttribute("itemList")).size());
		run("/dfl2/itemClass/delete.action", "itemClassID", classID); // its item stays, without a class
		// With no class filter, all 4 items come back, so the item moved into the deleted class
		// still exists.
		assertEquals(4, ((List<?>) run("/dfl2/item/itemList.action", "formID", formID).getAttribute("itemList")).size());
		Map<?, ?> errors = (Map<?, ?>) run("/dfl2/item/itemSave.action", "operFlag", "modify", "formID", formID, "itemID",
				itemID, "itemName", "", "itemType", "single", "showType", "text", "accessType", "write", "seqNum", "1")
				.getAttribute("errorList");
		assertTrue(errors.containsKey("itemName"));
	}

	/** Deleting a class takes its subtree, and no class of another branch whose parent's id ends alike. */
	public void testDeleteItemClassSubtree() throws Exception {
		String formID = form(newFormGroup(newTable("TBL_DF_T7"), "DF group 7"), "search");
		// Rows are inserted with chosen text IDs. T1 is parent of T101, which is parent of T10101.
		// In the other branch, T2 is parent of T2T1, which is parent of T2T101. T2T1 ends in "T1"
		// and T2T101 ends in "T101", so a delete of T1 that matched on ID endings would wrongly
		// reach into the T2 branch.
		String[][] classes = { { "T1", "0" }, { "T101", "T1" }, { "T10101", "T101" }, { "T2", "0" }, { "T2T1", "T2" }, { "T2T101", "T2T1" } };
		for (String[] c : classes) {
			db.update("INSERT INTO DFL2_FORM_ITEM_CLASS (ID, IS_ENABLED, SEQ_NUM, PARENT_ID, CLASS_NAME, FORM_ID) VALUES (?, '1', 1, ?, ?, ?)",
					c[0], c[1], c[0], Long.valueOf(formID));
		}
		run("/dfl2/itemClass/delete.action", "itemClassID", "T1");
		// Ordering by ID makes the expected string fixed: after deleting T1, only T2, T2T1 and
		// T2T101 are left.
		assertEquals("T2,T2T1,T2T101", value("SELECT STRING_AGG(ID, ',' ORDER BY ID) FROM DFL2_FORM_ITEM_CLASS WHERE FORM_ID=?", Long.valueOf(formID)));
	}

	public void testSortItems() throws Exception {
		String formID = form(newFormGroup(newTable("TBL_DF_T5"), "DF group 5"), "list");
		String name = value("SELECT ID FROM DFL2_TABLE_FIELD WHERE FIELD_CODE='NAME' AND TABLE_ID="
				+ "(SELECT TABLE_ID FROM DFL2_FORM WHERE ID=?)", Long.valueOf(formID));
		run("/dfl2/sortItem/sortItemCopy.action", "formID", formID, "fieldID", name);
		run("/dfl2/sortItem/sortItemCopy.action", "formID", formID, "fieldID", name);
		String sortID = value("SELECT ID FROM DFL2_FORM_SORT_ITEM WHERE FORM_ID=?", Long.valueOf(formID));
		assertEquals(1, ((List<?>) run("/dfl2/sortItem/sortItemList.action", "formID", formID).getAttribute("sortItemList")).size());
		// sortItemSave rejects a blank sortType; a valid "desc" is then stored as given.
		Map<?, ?> errors = (Map<?, ?>) run("/dfl2/sortItem/sortItemSave.action", "operFlag", "modify", "sortItemID", sortID,
				"fieldID", name, "sortType", "", "seqNum", "1").getAttribute("errorList");
		assertTrue(errors.containsKey("sortType"));
		run("/dfl2/sortItem/sortItemSave.action", "operFlag", "modify", "sortItemID", sortID, "fieldID", name,
				"sortType", "desc", "seqNum", "1");
		assertEquals("desc", value("SELECT SORT_TYPE FROM DFL2_FORM_SORT_ITEM WHERE ID=?", Long.valueOf(sortID)));
		run("/dfl2/field/delete.action", "tableID", value("SELECT TABLE_ID FROM DFL2_FORM WHERE ID=?", Long.valueOf(formID)),
				"fieldID", name); // its sort item goes too
		assertEquals(0, ((List<?>) run("/dfl2/sortItem/sortItemList.action", "formID", formID).getAttribute("sortItemList")).size());
	}

	/**
	 * The form-action save reads its fields from a formFieldMap request attribute rather than from
	 * parameters, so the map is built by hand.
	 */
	public void testFormActionsSavedFromTheUploadForm() throws Exception {
		String formID = form(newFormGroup(newTable("TBL_DF_T6"), "DF group 6"), "search");
		Map<String, String> fields = new HashMap<String, String>();
		// kv holds alternating keys and values and must have even length, because the loop reads
		// kv[i + 1].
		String[] kv = { "operFlag", "add", "formID", formID, "actionName", "", "actionType", "1", "actionCode", "hello",
				"isEnabled", "1", "seqNum", "9", "showType", "0", "isAction", "1", "showPosition", "0",
				"targetShowType", "1", "targetURL", "/acrm/commons/Blank.jsp", "actionURL", "/acrm/commons/Blank.jsp" };
		for (int i = 0; i < kv.length; i += 2) {
			fields.put(kv[i], kv[i + 1]);
		}
		next().setAttribute("formFieldMap", fields); // as the upload servlet hands on a multipart form
		execute("/dfl2/formAction/save.action");
		// After execute, the outcome is read from the request field instead of from a returned
		// value.
		assertTrue(((Map<?, ?>) request.getAttribute("errorList")).containsKey("actionName"));
		// The same map is reused with only actionName filled in. It is set again on next() before
		// the second execute.
		fields.put("actionName", "Hello");
		next().setAttribute("formFieldMap", fields);
		execute("/dfl2/formAction/save.action");
		String actionID = value("SELECT ID FROM DFL2_FORM_ACTION WHERE ACTION_CODE='hello' AND FORM_ID=?", Long.valueOf(formID));
		run("/dfl2/formAction/disable.action", "formActionID", actionID);
		assertEquals("0", value("SELECT IS_ENABLED FROM DFL2_FORM_ACTION WHERE ID=?", Long.valueOf(actionID)));
		assertEquals(4, ((List<?>) run("/dfl2/formAction/list.action", "formID", formID).getAttribute("formActionList")).size());
	}
}
