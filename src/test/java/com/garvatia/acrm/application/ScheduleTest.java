/*
 * Checks the reference data SmartCRMAppContext holds after ApplicationInit, then drives the two
 * periodic runners against TBL_CONFIG_SCHEDULE_TASK through the inherited db and
 * applicationContext. plainTask inserts a row naming the base ScheduleTask class, then reads it
 * back through the config service, so each runner gets the same bean the service would load.
 * RefreshTimerTask runs inline over a swapped task list. ScheduleTaskThread runs on its own
 * thread, which the test stops by setting the exit flag and notifying the runner. LAST_RUN_TIME in
 * the table is how each test sees that a task ran.
 */
package com.garvatia.acrm.application;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.garvatia.acrm.config.ConfigTestCase;
import com.garvatia.acrm.config.model.RegionBean;
import com.garvatia.acrm.config.model.ScheduleTaskBean;
import com.garvatia.acrm.config.service.IConfigService;

/** What ApplicationInit loads at start, and the periodic tasks (RefreshTimerTask, ScheduleTaskThread). */
public class ScheduleTest extends ConfigTestCase {

    /**
     * Gives null until the task has run once; the polling loops below use that as their wait
     * condition.
     */
    private Date lastRun(String taskName) {
        return db.queryForObject("SELECT LAST_RUN_TIME FROM TBL_CONFIG_SCHEDULE_TASK WHERE TASK_NAME=?", Date.class, taskName);
    }

    /** A row run by the base ScheduleTask, which does nothing and succeeds. */
    private ScheduleTaskBean plainTask(String taskName) throws Exception {
        // State '1' matches the state getScheduleTaskList is queried with below, so the new row is
        // listed; the 600-second period keeps it from running twice during a test.
        db.update("INSERT INTO TBL_CONFIG_SCHEDULE_TASK (TASK_NAME, TASK_TEXT, TASK_CLASS_NAME, TASK_PERIOD, STATE, IS_REAL_TIME_TASK)"
                + " VALUES (?, 'Plain task', 'com.garvatia.acrm.application.ScheduleTask', 600, '1', '0')", taskName);
        return task(taskName);
    }

    private ScheduleTaskBean task(String taskName) throws Exception {
        IConfigService configService = (IConfigService) applicationContext.getBean("configService");
        // Only tasks in state "1" are listed; the result is null when no listed task has the name.
        for (ScheduleTaskBean task : configService.getScheduleTaskList("1", null)) {
            if (task.getTaskName().equals(taskName)) {
                return task;
            }
        }
        return null;
    }

    public void testApplicationInit() throws Exception {
        SmartCRMAppContext app = SmartCRMAppContext.getAppContext();
        assertEquals("0709", app.getParam("07", "ipAddress").getNodeID());
        assertEquals(2, app.getParams("10").size());
        assertEquals("90", app.getParamByParamID("0G").getNodeCode());
        RegionBean province = app.getProvinceByName("广东省");
        assertEquals("02", province.getNodeID());
        assertEquals("0201", app.getCity(province, "广州市天河区").getNodeID());
        assertEquals("中国", app.getCountryByCode("CN"));
        Calendar day = Calendar.getInstance();
        // Only year to minute are set, so the seconds of the current time remain; the two expected
        // days follow the working-day calendar loaded at start.
        day.set(2027, Calendar.JANUARY, 1, 12, 0);
        assertFalse(app.isWorkDay(day.getTime()));
        day.set(2027, Calendar.FEBRUARY, 14, 12, 0);
        assertTrue(app.isWorkDay(day.getTime()));
        assertNotNull(ApplicationInit.refreshTimer);
    }

    public void testRefreshTimerTask() throws Exception {
        ScheduleTaskBean due = plainTask("timerTask");
        // A second bean for the same row; giving it a last run of now makes it not due, while the
        // first keeps the stored value from an insert that set no LAST_RUN_TIME.
        ScheduleTaskBean notDue = task("timerTask");
        Date now = new Date();
        notDue.setLastRunTime(now);
        List<ScheduleTaskBean> running = SmartCRMAppContext.getAppContext().getScheduleTaskList();
        // The application-wide list is swapped for just these two beans and put back in finally,
        // so other tests still see the list loaded at start.
        SmartCRMAppContext.getAppContext().setScheduleTaskList(Arrays.asList(notDue, due));
        try {
            new RefreshTimerTask().run();
        } finally {
            SmartCRMAppContext.getAppContext().setScheduleTaskList(running);
        }
        // assertSame shows the runner left the not-due bean alone; the row's time was written by
        // running the due bean, with one second of slack for clock and timestamp precision.
        assertSame(now, notDue.getLastRunTime());
        assertFalse(lastRun("timerTask").before(new Date(now.getTime() - 1000)));
    }

    public void testScheduleTaskThread() throws Exception {
        ScheduleTaskThread runner = new ScheduleTaskThread(plainTask("plainTask"),
                (IConfigService) applicationContext.getBean("configService"));
        Thread thread = new Thread(runner);
        thread.start();
        // Polls at most 50 times 100 ms, about five seconds, for the first run to be recorded.
        for (int i = 0; i < 50 && lastRun("plainTask") == null; i++) {
            Thread.sleep(100);
        }
        runner.setIsExitRequired(true);
        // notify is only legal while holding the runner's monitor; it wakes a thread waiting on
        // the runner so the exit flag is seen without waiting out the 600-second period.
        synchronized (runner) {
            runner.notify();
        }
        thread.join(5000);
        assertNotNull(lastRun("plainTask"));
        assertFalse(thread.isAlive());
    }

    public void testScheduleTaskThreadGoesOnAfterATextWithPercent() throws Exception {
        ScheduleTaskBean task = plainTask("percentTask");
        // Only the in-memory bean gets the percent sign; the row keeps its plain text.
        task.setTaskText("Plain task 100% done");
        ScheduleTaskThread runner = new ScheduleTaskThread(task, (IConfigService) applicationContext.getBean("configService"));
        Thread thread = new Thread(runner);
        thread.start();
        for (int i = 0; i < 50 && lastRun("percentTask") == null; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        // Half a second after the first recorded run the thread is expected still alive, so a
        // percent sign in the text must not end the runner's loop.
        assertTrue(thread.isAlive());
        runner.setIsExitRequired(true);
        synchronized (runner) {
            runner.notify();
        }
        // The join is capped at five seconds so a runner that ignores the exit flag cannot hang
        // the build.
        thread.join(5000);
    }
}
