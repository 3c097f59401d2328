/*
 * Exercises the program screens through the base case's request helper. A save with operFlag add
 * creates a program, the list action filters by name and exposes camProgramList, and delete
 * removes a program by ID. The second test checks that a save with an empty start time and an
 * already used name (padded with spaces) returns to the load page with errors and writes no second
 * row.
 */
package com.garvatia.acrm.campaign2;

import java.util.List;
import java.util.Map;

import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamProgram;

/** Programs: the program screens. */
public class CamProgramActionTest extends Campaign2TestCase {

	public void testCamProgramSaveListDelete() throws Exception {
		call("/campaign2/camProgramSave.action", "operFlag", "add", "progName", "Spring sale",
				"startTime", "2026-03-01", "endTime", "2026-04-01");
		// "Spring sa" is only the start of the saved name, so the list is expected to match
		// partial names and to return exactly the one program.
		call("/campaign2/camProgramList.action", "progName", "Spring sa");
		List<?> list = (List<?>) attr("camProgramList");
		assertEquals(1, list.size());
		CamProgram prog = (CamProgram) list.get(0);
		assertEquals("Spring sale", prog.getProgName());

		// The ID is taken from the listed bean, so the delete hits the row the list found, and the
		// repeated search must then come back empty.
		call("/campaign2/camProgramDelete.action", "camProgramID", prog.getId().toString());
		call("/campaign2/camProgramList.action", "progName", "Spring sa");
		assertEquals(0, ((List<?>) attr("camProgramList")).size());
	}

	/** A program needs a name no other program has, and its dates. */
	public void testCamProgramSaveRejectsMissingAndTakenName() throws Exception {
		call("/campaign2/camProgramSave.action", "operFlag", "add", "progName", "Autumn sale",
				"startTime", "2026-09-01", "endTime", "2026-10-01");
		// The spaces around the name are expected not to make it new, so both progName and
		// startTime are reported and the save returns to the load page.
		assertEquals("/acrm/campaign2/ProgramLoad.jsp", call("/campaign2/camProgramSave.action", "operFlag", "add",
				"progName", " Autumn sale ", "startTime", "", "endTime", "2026-10-01"));
		Map<?, ?> errors = (Map<?, ?>) attr("errorList");
		assertTrue(errors.containsKey("progName"));
		assertTrue(errors.containsKey("startTime"));
		// An exact-name count of one shows that the rejected save added nothing beyond the first
		// program.
		assertEquals(1, column("SELECT PROG_NAME FROM CAM_PROGRAM WHERE PROG_NAME='Autumn sale'").size());
	}
}
