/*
 * Exercises layouts and the runtime view actions that work on records through the forms a form
 * group generates. Forms are picked with form(groupID, type), and their actions are found by
 * ACTION_CODE in DFL2_FORM_ACTION. Records are saved, queried with filters and paging, viewed and
 * deleted, then checked both in the data table and in request attributes. Views of a disabled form
 * group or layout set PAGE_WARN_MESSAGE, and once the group or layout is enabled they render or
 * forward normally.
 */
package com.garvatia.acrm.dfl2;

import java.util.List;
import java.util.Map;

import com.garvatia.acrm.dfl2.view.form.model.DFL2FormRecordBean;

/** Layouts and form records. */
public class DFL2ViewTest extends Dfl2TestCase {

	public void testLayoutsItemsAndShowAreas() throws Exception {
		// A blank layoutName is rejected. The outer layout is then made with a form on page 0 that
		// is 200 wide and a nested layout on page 1.
		Map<?, ?> errors = (Map<?, ?>) run("/dfl2/layout/save.action", "operFlag", "add", "layoutName", "", "layoutType", "1",
				"page0Type", "form", "page1Type", "form", "isEnabled", "1", "seqNum", "1").getAttribute("errorList");
		assertTrue(errors.containsKey("layoutName"));
		run("/dfl2/layout/save.action", "operFlag", "add", "layoutName", "DF outer", "layoutType", "1", "page0Type", "form",
				"page1Type", "layout", "page0Width", "200", "isEnabled", "1", "seqNum", "1");
		String outer = value("SELECT ID FROM DFL2_LAYOUT WHERE LAYOUT_NAME='DF outer'");
		String groupID = newFormGroup(newTable("TBL_DF_V1"), "DF view 1");
		String search = form(groupID, "search");
		// The layout made with the form group is matched by a name starting with the group's name.
		String inner = value("SELECT ID FROM DFL2_LAYOUT WHERE LAYOUT_NAME LIKE 'DF view 1%'");
		run("/dfl2/layoutItem/save.action", "operFlag", "add", "layoutID", outer, "itemName", "Search", "pageIndex", "0",
				"contentType", "form", "contentID", search, "seqNum", "1");
		run("/dfl2/layoutItem/save.action", "operFlag", "add", "layoutID", outer, "itemName", "Inner", "pageIndex", "1",
				"contentType", "layout", "contentID", inner, "seqNum", "2");
		assertEquals(2, ((List<?>) run("/dfl2/layoutItem/list.action", "layoutID", outer).getAttribute("layoutItemList")).size());
		String item = value("SELECT ID FROM DFL2_LAYOUT_ITEM WHERE ITEM_NAME='Inner'");
		String action = value("SELECT ID FROM DFL2_FORM_ACTION WHERE FORM_ID=? AND ACTION_CODE='search'", Long.valueOf(search));
		// Show areas come in indexed pairs, formAction_0 "action_<id>" with areaName_0
		// "item_<id>". Because the Inner item sits on pageIndex 1, the area is stored as "page1".
		run("/dfl2/showArea/showAreaSave.action", "layoutID", outer, "formAction_0", "action_" + action, "areaName_0", "item_" + item);
		assertEquals("page1", value("SELECT AREA_NAME FROM DFL2_FORM_ACTION_SHOW_AREA WHERE LAYOUT_ID=?", Long.valueOf(outer)));
		assertEquals(1, ((List<?>) run("/dfl2/showArea/showAreaList.action", "layoutID", outer).getAttribute("actionShowAreaList")).size());
	}

	public void testFormRecords() throws Exception {
		String groupID = newFormGroup(newTable("TBL_DF_V2"), "DF view 2");
		String add = form(groupID, "add");
		String save = value("SELECT ID FROM DFL2_FORM_ACTION WHERE FORM_ID=? AND ACTION_CODE='save'", Long.valueOf(add));
		// For records, errorList is a list holding one entry per failed value. A blank NAME gives
		// one entry, and a non-numeric AGE of "old" gives another.
		List<?> errors = (List<?>) run("/acrm/dfl2/view/form/saveRecord.action", "formID", add, "formActionID", save,
				"NAME", "", "AGE", "30").getAttribute("errorList");
		assertEquals(1, errors.size());
		errors = (List<?>) run("/acrm/dfl2/view/form/saveRecord.action", "formID", add, "formActionID", save,
				"NAME", "Alice", "AGE", "old").getAttribute("errorList");
		assertEquals(1, errors.size());
		// LEVEL is saved as the code "01", which the detail view later shows with the description
		// "A".
		run("/acrm/dfl2/view/form/saveRecord.action", "formID", add, "formActionID", save, "NAME", "Alice", "AGE", "30", "LEVEL", "01");
		run("/acrm/dfl2/view/form/saveRecord.action", "formID", add, "formActionID", save, "NAME", "Bob", "AGE", "41");
		String alice = value("SELECT ID FROM TBL_DF_V2 WHERE NAME='Alice'");
		String bob = value("SELECT ID FROM TBL_DF_V2 WHERE NAME='Bob'");
		String search = form(groupID, "search");
		String query = value("SELECT ID FROM DFL2_FORM_ACTION WHERE FORM_ID=? AND ACTION_CODE='search'", Long.valueOf(search));
		List<?> records = (List<?>) run("/acrm/dfl2/view/form/queryRecords.action", "formID", search, "formActionID", query,
				"NAME", "Bob").getAttribute("recordList");
		assertEquals(bob, ((DFL2FormRecordBean) records.get(0)).getRecordID());
		assertEquals(1, records.size());
		// Every item of the search form is switched to a between filter, so NAME takes a start
		// value and a NAME_endValue. From "A" to "Bob's", both Alice and Bob fall inside the
		// range, and the quote in the end value must not break the query.
		db.update("UPDATE DFL2_FORM_ITEM SET FILTER_OPERATORS='between' WHERE FORM_ID=?", Long.valueOf(search));
		records = (List<?>) run("/acrm/dfl2/view/form/queryRecords.action", "formID", search, "formActionID", query,
				"NAME", "A", "NAME_endValue", "Bob's").getAttribute("recordList"); // a range whose end holds a quote
		assertEquals(2, records.size());
		// The search form pages by the list form's page size. With a size of 1 and two records,
		// page 2 holds exactly one.
		db.update("UPDATE DFL2_FORM SET PAGE_SIZE=1 WHERE ID=?", Long.valueOf(form(groupID, "list"))); // the list's own page size
		records = (List<?>) run("/acrm/dfl2/view/form/queryRecords.action", "formID", search, "formActionID", query,
				"currentPage", "2").getAttribute("recordList");
		assertEquals(1, records.size());
		DFL2FormRecordBean record = (DFL2FormRecordBean) run("/acrm/dfl2/view/form/viewRecord.action", "formID",
				form(groupID, "detail"), "recordID", alice).getAttribute("record");
		assertEquals("A", record.getFieldByCode("LEVEL").getValueDesc());
		String list = form(groupID, "list");
		String delete = value("SELECT ID FROM DFL2_FORM_ACTION WHERE FORM_ID=? AND ACTION_CODE='delete'", Long.valueOf(list));
		run("/acrm/dfl2/view/form/deleteRecord.action", "formID", list, "formActionID", delete, "recordID", alice);
		// Here the key is compared as text, so alice is passed as a string rather than a Long.
		assertNull(value("SELECT NAME FROM TBL_DF_V2 WHERE ID=?", alice));
		assertNotNull(run("/acrm/dfl2/view/form/formView.action", "formID", search).getAttribute("PAGE_WARN_MESSAGE"));
		run("/dfl2/formGroup/enable.action", "formGroupID", groupID);
		assertTrue(((String) run("/acrm/dfl2/view/form/formView.action", "formID", search).getAttribute("forwardPath"))
				.startsWith("/acrm/dfl2/view/form/queryRecords.action"));
		// Copying the ID field into the add form lets loadRecord take a key from the request, so
		// K1 comes back as the record's ID value.
		run("/dfl2/item/itemsCopy.action", "formID", add, "fieldIDs", value("SELECT ID FROM DFL2_TABLE_FIELD WHERE FIELD_CODE='ID' AND TABLE_ID="
				+ "(SELECT TABLE_ID FROM DFL2_FORM WHERE ID=?)", Long.valueOf(add)));
		DFL2FormRecordBean given = (DFL2FormRecordBean) run("/acrm/dfl2/view/form/loadRecord.action", "formID", add, "ID", "K1")
				.getAttribute("record"); // the add form keeps a key handed in
		assertEquals("K1", given.getFieldByCode("ID").getValue());
	}

	/** A number key is a BIGINT column: a record is saved, viewed and deleted by it. */
	public void testNumberKeyRecords() throws Exception {
		// keyType is set before the table is made, giving a number key. Every later step then
		// passes that key as a string.
		keyType = "number";
		String groupID = newFormGroup(newTable("TBL_DF_V4"), "DF view 4");
		String add = form(groupID, "add"), list = form(groupID, "list");
		run("/acrm/dfl2/view/form/saveRecord.action", "formID", add, "formActionID",
				value("SELECT ID FROM DFL2_FORM_ACTION WHERE FORM_ID=? AND ACTION_CODE='save'", Long.valueOf(add)), "NAME", "Carl", "AGE", "50");
		String carl = value("SELECT ID FROM TBL_DF_V4 WHERE NAME='Carl'");
		DFL2FormRecordBean record = (DFL2FormRecordBean) run("/acrm/dfl2/view/form/viewRecord.action", "formID",
				form(groupID, "detail"), "recordID", carl).getAttribute("record");
		assertEquals("Carl", record.getFieldByCode("NAME").getValue());
		run("/acrm/dfl2/view/form/deleteRecord.action", "formID", list, "formActionID",
				value("SELECT ID FROM DFL2_FORM_ACTION WHERE FORM_ID=? AND ACTION_CODE='delete'", Long.valueOf(list)), "recordID", carl);
		// The record is looked up by NAME because its ID row is gone once deleted.
		assertNull(value("SELECT NAME FROM TBL_DF_V4 WHERE NAME='Carl'"));
	}

	public void testLayoutViews() throws Exception {
		newFormGroup(newTable("TBL_DF_V3"), "DF view 3");
		String layout = value("SELECT ID FROM DFL2_LAYOUT WHERE LAYOUT_NAME LIKE 'DF view 3%'");
		// The layout starts disabled and warns. Once enabled, it reports itself as the root
		// layout, page 0 holds one item, and layoutViewNew groups the items into a map with 2 page
		// indexes.
		assertNotNull(run("/acrm/dfl2/view/layout/layoutView.action", "layoutID", layout).getAttribute("PAGE_WARN_MESSAGE"));
		run("/dfl2/layout/enable.action", "layoutID", layout);
		assertEquals(layout, String.valueOf(run("/acrm/dfl2/view/layout/layoutView.action", "layoutID", layout).getAttribute("rootLayoutID")));
		assertEquals(1, ((List<?>) run("/acrm/dfl2/view/layout/layoutItemView.action", "layoutID", layout, "pageIndex", "0")
				.getAttribute("layoutItemList")).size());
		assertEquals(2, ((Map<?, ?>) run("/acrm/dfl2/view/layout/layoutViewNew.action", "layoutID", layout)
				.getAttribute("layoutItemMapByPageIdx")).size());
	}
}
