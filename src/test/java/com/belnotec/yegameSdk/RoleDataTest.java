package com.belnotec.yegameSdk;


import com.sdk.ChannelSDK;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Role data from the page (youyusdk.apkSubmitInfo) to the enter-game and red-pack reports. */
public class RoleDataTest extends ShellTestBase {

    /**
     * With server 0 the serverID key is left out but serverName still reads "s0"; for example,
     * role("r0","rogue","2",0) gives no serverID.
     */
    private static String role(String id, String name, String level, int server) {
        return "{\"roleID\":\"" + id + "\",\"roleName\":\"" + name + "\",\"roleLevel\":\"" + level
                + "\",\"createTime\":1700000000" + (server == 0 ? "" : ",\"serverID\":" + server)
                + ",\"serverName\":\"s" + server + "\"}";
    }

    /** The reports to this path (its last part) for this role, each as "field=value" of the fields asked. */
    private List<String> sent(String path, String roleKey, String role, String... fields) {
        // Each report becomes one string such as "type=2 serverID=7", in the order the server got
        // them.
        List<String> out = new ArrayList<>();
        for (JSONObject j : server.reports()) {
            // Matching on the path's end lets "/entergame" match "/api/user/entergame"; optString
            // gives "" for a missing key, so a report without the role key never matches.
            if (j.optString("path").endsWith(path) && role.equals(j.optString(roleKey))) {
                StringBuilder b = new StringBuilder();
                for (String f : fields) {
                    b.append(b.length() == 0 ? "" : " ").append(f).append('=').append(j.optString(f));
                }
                out.add(b.toString());
            }
        }
        return out;
    }

    @Test
    public void submitIsRefusedBeforeLoginAndWithThePurseClosedOnlyTheRoleIsReported() {
        server.addUser("player1", "secret12");
        startShell();
        page().apkSubmitInfo(3, role("r1", "hero", "1", 7));
        // Before login the merge layer answers the page with -40 and sends no report.
        waitUntil("the merge layer refuses", () -> lastUrl().equals("javascript:youyuResult('-40')"));
        // the channel's own guard, reached through its public face
        ChannelSDK.getInstance().wdSubExtraData("3", "7", "s7", "r1", "hero", "1", "0", "", "0", "0");
        // The channel's own guard answers -5 when reached directly, so both layers refuse on their
        // own.
        waitUntil("the channel refuses", () -> lastUrl().equals("javascript:youyuResult('-5')"));
        assertTrue(server.reports().isEmpty());

        logIn("player1", "secret12");
        page().apkSubmitInfo(2, role("r1", "hero", "1", 7));
        // The log line shows that the enter-game result came back, so the report is already
        // recorded.
        waitUntil("onEnterGameResult", () -> !ShadowLog.getLogsForTag("MergeSDK").isEmpty()
                && ShadowLog.getLogsForTag("MergeSDK").toString().contains("channel enterGame result"));
        assertEquals("[type=2 serverID=7 roleName=hero roleLV=1 uid=10001 username=player1]",
                sent("/api/user/entergame", "roleID", "r1", "type", "serverID", "roleName", "roleLV", "uid", "username").toString());
        // With the purse left closed, only the enter-game report goes out.
        assertTrue(server.redPackReports().isEmpty());
    }

    @Test
    public void twoRolesAreReportedToTheRedPackServerWhichNamesTheirServerId() {
        server.setPurse(true, true);
        server.addUser("player1", "secret12");
        server.setRedPackServerId("1007");
        startShell();
        logIn("player1", "secret12");
        page().apkSubmitInfo(2, role("r1", "hero", "1", 7));
        // Each step waits for its own report, so the next type is sent only after the last one was
        // handled.
        waitUntil("create role", () -> sent("/userUpload", "extension[roleID]", "r1").size() == 1);
        page().apkSubmitInfo(3, role("r1", "hero", "1", 7));
        waitUntil("enter", () -> sent("/userLevelUp", "extension[roleID]", "r1").size() == 1);
        page().apkSubmitInfo(4, role("r1", "hero", "5", 7));
        // Type 4 at level 5 adds a levelup report, which makes the second userLevelUp, and the
        // third promotion task.
        waitUntil("three promotion tasks", () -> sent("/submitUserPromotionTask", "role_id", "r1").size() == 3
                && sent("/userLevelUp", "extension[roleID]", "r1").size() == 2);

        assertEquals("[type=2, type=3, type=4]", sent("/entergame", "roleID", "r1", "type").toString());
        // The red-pack server is asked for the server id once, and the later reports reuse the
        // answer cached under youyu_100_r1.
        assertEquals(1, sent("/checkUserSid", "extension[roleID]", "r1").size());
        assertEquals("[extension[type]=create extension[serverID]=1007]",
                sent("/userUpload", "extension[roleID]", "r1", "extension[type]", "extension[serverID]").toString());
        assertEquals("[type=login serverID=1007, type=levelup serverID=1007]",
                sent("/level_send.php", "roleID", "r1", "type", "serverID").toString());
        assertEquals("[extension[type]=login, extension[type]=levelup]",
                sent("/userLevelUp", "extension[roleID]", "r1", "extension[type]").toString());
        assertEquals(3, sent("/submitUserPromotionTask", "role_id", "r1").size());
        assertEquals("1007", PreferenceUtil.getString(activity, "youyu_100_r1", ""));
        // The red point is raised some time after the reports, so the test waits for it instead of
        // asserting it at once.
        waitUntil("levels 1 and 5 earn a red pack", () -> ControlCenter.getInstance().mRedPackRedPoint);

        // a create's promotion task comes due after logout; the next session's tasks still go
        page().apkSubmitInfo(2, role("r1", "hero", "5", 7));
        waitUntil("create again", () -> sent("/userUpload", "extension[roleID]", "r1").size() == 2);
        // a new session resolves the server id again, for the next role
        page().apkLogout();
        waitUntil("logged out", () -> !ControlCenter.getInstance().isLogin());
        // The promotion task queued by the create comes due about 5.5 s later, after logout, and
        // must still be sent.
        long due = System.currentTimeMillis() + 5500;
        waitUntil("the promotion task comes due", () -> System.currentTimeMillis() > due);
        // With no id from the red-pack server, the new role's own serverID 8 is used and cached.
        server.setRedPackServerId(null);
        logIn("player1", "secret12");
        // The & and # in the name must arrive intact in the upload, as the assertion below checks.
        page().apkSubmitInfo(2, role("r2", "苏木槿&Jerry#1", "2", 8));
        waitUntil("second role's promotion task", () -> sent("/submitUserPromotionTask", "role_id", "r2").size() == 1);
        assertEquals("[extension[type]=create extension[serverID]=8 extension[roleName]=苏木槿&Jerry#1]",
                sent("/userUpload", "extension[roleID]", "r2", "extension[type]", "extension[serverID]", "extension[roleName]").toString());
        assertEquals("8", PreferenceUtil.getString(activity, "youyu_100_r2", ""));
        // r1's cached id from the earlier session stays as it was.
        assertEquals("1007", PreferenceUtil.getString(activity, "youyu_100_r1", ""));
    }

    @Test
    public void eachTypeGoesToItsRedPackEndpointsWithTheCachedOrZeroServerId() {
        server.setPurse(true, true);
        server.addUser("player1", "secret12");
        startShell();
        logIn("player1", "secret12");
        // no server id: nothing is looked up or cached, and the reports say "0"
        page().apkSubmitInfo(3, role("r0", "rogue", "2", 0));
        // Without a serverID nothing is looked up, and the red-pack reports carry "0".
        waitUntil("enter without server id", () -> sent("/userLevelUp", "extension[roleID]", "r0").size() == 1);
        assertEquals("[type=login serverID=0]", sent("/level_send.php", "roleID", "r0", "type", "serverID").toString());
        assertEquals("[extension[type]=login]", sent("/userLevelUp", "extension[roleID]", "r0", "extension[type]").toString());

        // a cached id is used without asking the server
        PreferenceUtil.putString(activity, "youyu_100_r1", "55");
        // Types 1 and 5 reach only the enter-game endpoint; type 2 alone sends a create upload.
        page().apkSubmitInfo(1, role("r1", "hero", "3", 7));
        page().apkSubmitInfo(5, role("r1", "hero", "3", 7));
        page().apkSubmitInfo(2, role("r1", "hero", "3", 7));
        waitUntil("create role", () -> !sent("/userUpload", "extension[roleID]", "r1").isEmpty());
        page().apkSubmitInfo(4, role("r1", "hero", "4", 7));
        // Promotion tasks are counted by game id, since they belong to two roles: one for r0 and
        // two for r1.
        waitUntil("three promotion tasks", () -> sent("/submitUserPromotionTask", "game_id", "100").size() == 3);

        // A TreeSet sorts the types, because these reports may arrive in any order.
        assertEquals("[type=1, type=2, type=4, type=5]",
                new TreeSet<>(sent("/entergame", "roleID", "r1", "type")).toString());
        assertTrue(sent("/checkUserSid", "extension[roleID]", "r0").isEmpty());
        assertTrue(sent("/checkUserSid", "extension[roleID]", "r1").isEmpty());
        assertEquals("[extension[type]=create extension[serverID]=55]",
                sent("/userUpload", "extension[roleID]", "r1", "extension[type]", "extension[serverID]").toString());
        assertEquals("[type=levelup serverID=55]", sent("/level_send.php", "roleID", "r1", "type", "serverID").toString());
        assertEquals("[extension[type]=levelup]", sent("/userLevelUp", "extension[roleID]", "r1", "extension[type]").toString());
        assertEquals("[server_id=0]", sent("/submitUserPromotionTask", "role_id", "r0", "server_id").toString());
        assertEquals("[server_id=55, server_id=55]", sent("/submitUserPromotionTask", "role_id", "r1", "server_id").toString());
        // No cache entry is written for a role without a server id.
        assertEquals("", PreferenceUtil.getString(activity, "youyu_100_r0", ""));
        // Eight red-pack reports: three for r0 (level_send, userLevelUp, one task) and five for r1
        // (upload, level_send, userLevelUp, two tasks).
        assertEquals(8, server.redPackReports().size());
        // Unlike levels 1 and 5 in the last test, these levels raise no red point.
        assertFalse(ControlCenter.getInstance().mRedPackRedPoint);
    }
}
