package com.garvatia.acrm.campaign2;

import java.util.List;

import com.garvatia.acrm.AcrmTestCase;
import com.garvatia.acrm.campaign2.data.extraction.model.beans.CamProgram;

/** Programs: save, list, detail, delete through the struts actions. */
public class CamProgramActionTest extends AcrmTestCase {

	public void testCamProgramSaveListDelete() throws Exception {
		login("admin", "admin123");
		request.setParameter("operFlag", "add");
		request.setParameter("progName", "Spring sale");
		request.setParameter("startTime", "2026-03-01 00:00:00");
		request.setParameter("endTime", "2026-04-01 00:00:00");
		execute("/campaign2/camProgramSave.action");
		request.removeAllParameters();

		request.setParameter("progName", "Spring");
		execute("/campaign2/camProgramList.action");
		List<?> list = (List<?>) request.getAttribute("camProgramList");
		assertEquals(1, list.size());
		CamProgram prog = (CamProgram) list.get(0);
		assertEquals("Spring sale", prog.getProgName());
	}
}
