/*
 * Drives the download, forward, pre-business and data-output servlets, the param and text JSP tags
 * and the locale filter directly with Spring mock requests and responses, with no container. Each
 * test calls fresh before every servlet call, so an assertion reads only what that one call wrote
 * or forwarded to. Request parameters are given as name, value, name, value. The download test
 * first writes its files into the download folder of the session's mock context, and puts one file
 * on the FTP account workflow, so local files and FTP files are both served. Each forward test
 * pairs an accepted target with one the servlet must send to the error page.
 */
package com.garvatia.acrm.commons;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

import com.garvatia.acrm.commons.tags.ParamTag;
import com.garvatia.acrm.commons.tags.TextTag;
import com.garvatia.acrm.commons.util.ActionForwardServlet;
import com.garvatia.acrm.commons.util.DataOutputServlet;
import com.garvatia.acrm.commons.util.FTPUtil;
import com.garvatia.acrm.commons.util.FileDownloadServlet;
import com.garvatia.acrm.commons.util.PreBusiServlet;
import com.garvatia.acrm.config.ConfigTestCase;
import com.garvatia.acrm.config.model.FTPAccountBean;
import com.garvatia.acrm.config.service.IConfigService;
import com.garvatia.acrm.i18n.I18nFilter;

/** The servlets of commons/util, the JSP tags and I18nFilter. */
public class ServletTagTest extends ConfigTestCase {

    /**
     * The pairs go to next in that order. The response is replaced because a
     * MockHttpServletResponse keeps the content and forwarded URL of an earlier doGet, which would
     * spoil the next assertion.
     */
    private void fresh(String... params) throws Exception {
        next(params);
        response = new MockHttpServletResponse();
    }

    public void testFileDownloadServlet() throws Exception {
        // This is the real path of /download under the session's mock context: the folder from
        // which the first download, sent without fileClass, reads hello.txt.
        File dir = new File(request.getSession().getServletContext().getRealPath("/download"));
        dir.mkdirs();
        FileWriter out = new FileWriter(new File(dir, "hello.txt"));
        out.write("hello");
        out.close();
        fresh("fileName", "hello.txt", "fileDesc", "Greeting");
        new FileDownloadServlet().doGet(request, response);
        assertEquals("hello", response.getContentAsString());
        // The header's file name is fileDesc plus the extension of fileName, so Greeting and
        // hello.txt give Greeting.txt.
        assertEquals("attachment;filename=Greeting.txt", response.getHeader("Content-disposition"));
        // sampleSub.1.xml is not written by this test. With fileClass workflow the servlet reads
        // from the FTP account named workflow, the same account the upload below writes to.
        fresh("fileName", "sampleSub.1.xml", "fileDesc", "Sample", "fileClass", "workflow");
        new FileDownloadServlet().doGet(request, response);
        assertTrue(response.getContentAsString().contains("<process name=\"sampleSub\""));
        // a Chinese name, put on the FTP server by one FTPUtil on its second connection, as the mail threads do
        FTPAccountBean account = ((IConfigService) applicationContext.getBean("configService")).getFTPAccount("workflow");
        File notes = new File(dir, "笔记.txt");
        out = new FileWriter(notes);
        out.write("notes");
        out.close();
        FTPUtil ftp = new FTPUtil();
        // Because disconnect comes before each connect, the second pass reopens the connection on
        // the same FTPUtil. The non-ASCII upload is therefore checked after a reconnect, not only
        // on a first connection. The first pass calls disconnect before any connection exists.
        for (int i = 0; i < 2; i++) {
            ftp.disconnect();
            ftp.connect(account.getFtpServer(), account.getFtpPort(), account.getUserName(), account.getPassword());
        }
        // The delete clears any copy already on the server, so the download below can only return
        // what this upload wrote.
        ftp.deleteFTPFile("笔记.txt");
        ftp.upload(notes.getPath(), "/笔记.txt");
        ftp.disconnect();
        // The local copy is removed so the download below can only be served from the FTP server.
        notes.delete();
        fresh("fileName", "笔记.txt", "fileDesc", "Notes", "fileClass", "workflow");
        new FileDownloadServlet().doGet(request, response);
        assertEquals("notes", response.getContentAsString());
        // A name that climbs out of the download folder with .. is forwarded to the error page and
        // is not read.
        fresh("fileName", "../hello.txt", "fileDesc", "x");
        new FileDownloadServlet().doGet(request, response);
        assertEquals("/acrm/commons/ErrorPage.jsp", response.getForwardedUrl());
    }

    public void testActionForwardServlet() throws Exception {
        // doPost forwards the same way as doGet, and the extra parameter x does not change the
        // target.
        fresh("forward", "/config/ftpAccountList.action", "x", "1");
        new ActionForwardServlet().doPost(request, response);
        assertEquals("/config/ftpAccountList.action", response.getForwardedUrl());
        // A path that begins under /acrm but resolves through .. into WEB-INF is refused and goes
        // to the error page.
        fresh("forward", "/acrm/../WEB-INF/web.xml");
        new ActionForwardServlet().doGet(request, response);
        assertEquals("/acrm/commons/ErrorPage.jsp", response.getForwardedUrl());
        fresh();
        // With no forward parameter, the target comes from the forwardPath request attribute.
        request.setAttribute("forwardPath", "/acrm/menu/MainFrame.jsp");
        new ActionForwardServlet().doGet(request, response);
        assertEquals("/acrm/menu/MainFrame.jsp", response.getForwardedUrl());
    }

    public void testPreBusiServlet() throws Exception {
        // The interaction ID is stored in the session as SESSION_INTER_ID, and then the request is
        // forwarded to POPURL.
        fresh("interactionID", "77", "POPURL", "/config/templateList.action?operFlag=init");
        new PreBusiServlet().doGet(request, response);
        assertEquals("77", request.getSession().getAttribute("SESSION_INTER_ID"));
        assertEquals("/config/templateList.action?operFlag=init", response.getForwardedUrl());
        // A POPURL inside WEB-INF goes to the error page, and no interaction ID reaches the
        // session for it.
        fresh("POPURL", "/WEB-INF/web.xml");
        new PreBusiServlet().doGet(request, response);
        assertNull(request.getSession().getAttribute("SESSION_INTER_ID"));
        assertEquals("/acrm/commons/ErrorPage.jsp", response.getForwardedUrl());
    }

    public void testDataOutputServlet() throws Exception {
        fresh();
        // The text is written as given: this servlet does not fill in the #{name} placeholder.
        request.setAttribute("output", "Dear #{name}");
        new DataOutputServlet().doGet(request, response);
        assertEquals("Dear #{name}", response.getContentAsString());
    }

    public void testParamAndTextTags() throws Exception {
        MockPageContext page = new MockPageContext(servletContext, request);
        ParamTag param = new ParamTag();
        param.setPageContext(page);
        param.setName("table");
        param.setValue("TBL_CONFIG_REGION");
        // At doEndTag, ParamTag stores its value as a page attribute under its name.
        param.doEndTag();
        assertEquals("TBL_CONFIG_REGION", page.getAttribute("table"));
        TextTag text = new TextTag();
        text.setPageContext(page);
        text.setName("common.label.importResult");
        text.doEndTag();
        // TextTag writes the message for a known key and the bare key for an unknown one, with no
        // separator. The two calls on one tag therefore run together in the page output.
        text.setName("no.such.key");
        text.doEndTag();
        assertEquals("Label import resultno.such.key", ((MockHttpServletResponse) page.getResponse()).getContentAsString());
        // No arguments were added, so the argument list is still empty after both tags end.
        assertTrue(text.getArgsList().isEmpty());
    }

    public void testI18nFilter() throws Exception {
        fresh();
        request.setRequestURI("/config/ftpAccountList.action");
        // The locale in the session under WW_TRANS_I18N_LOCALE replaces the request's own locale
        // for the rest of the chain.
        request.getSession().setAttribute("WW_TRANS_I18N_LOCALE", Locale.JAPAN);
        final Locale[] seen = new Locale[1];
        // This is the row count before the filter runs. For an .action URI the filter adds exactly
        // one action-log row.
        int logs = db.queryForInt("SELECT COUNT(*) FROM TBL_SYS_ACTION_LOG");
        // The chain does nothing but record the locale the wrapped request reports.
        new I18nFilter().doFilter(request, response, new FilterChain() {
            public void doFilter(ServletRequest req, ServletResponse resp) throws IOException {
                seen[0] = ((HttpServletRequest) req).getLocale();
            }
        });
        assertEquals(Locale.JAPAN, seen[0]);
        assertEquals(logs + 1, db.queryForInt("SELECT COUNT(*) FROM TBL_SYS_ACTION_LOG"));
    }
}
