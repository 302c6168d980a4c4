/*
 * Checks that NetConnect.doExecute answers an empty string on each failure tried and the reply
 * body on success. Also checks that UserManager answers empty strings when no usable user_info is
 * saved.
 */
package com.quavoto.plugin.net;

import static org.junit.Assert.assertEquals;

import com.quavoto.AppTestBase;
import com.quavoto.plugin.func.UserManager;
import com.quavoto.plugin.helper.DataFileUtil;
import com.quavoto.plugin.helper.Tools;

import org.json.JSONObject;
import org.junit.Test;

public class NetConnectTest extends AppTestBase {
    /** NetConnect: empty url, refused connection and non-200 give ""; a request carries the device uuid. */
    @Test
    public void failuresGiveEmptyAndRequestCarriesUuid() throws Exception {
        assertEquals("", NetConnect.doExecute("", new JSONObject()));
        // Nothing listens on port 1 of localhost, so this covers a refused connection.
        assertEquals("", NetConnect.doExecute("http://127.0.0.1:1/", new JSONObject()));
        // On the local test server the config path answers with a non-200 status, while the log
        // path answers 200 with a body.
        assertEquals("", NetConnect.doExecute("http://127.0.0.1:18080/config", new JSONObject()));
        assertEquals("{\"code\":0}", NetConnect.doExecute("http://127.0.0.1:18080/log", new JSONObject()));
        assertEquals(Tools.createUserIdentifier(), logEvents.get(0).getString("uuid"));
    }

    /** UserManager: nothing saved or bad JSON gives "" for uid and regTime. */
    @Test
    public void missingOrBadUserInfoGivesEmpty() {
        assertEquals("", UserManager.getUID());
        assertEquals("", UserManager.getRegTime());
        DataFileUtil.saveToFile("user_info", "{bad");
        assertEquals("", UserManager.getUID());
        assertEquals("", UserManager.getRegTime());
    }
}
