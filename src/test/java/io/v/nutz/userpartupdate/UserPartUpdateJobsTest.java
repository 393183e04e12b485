package io.v.nutz.userpartupdate;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** One test a job of /platform/user/part/update, through the running webapp. */
public class UserPartUpdateJobsTest extends TestWebapp {

    @Test
    public void getPartCountAnswersTheNumberOfRows() throws Exception {
        signIn();
        int before = ((Number) call(admin, "getPartCount")).intValue();
        part("a", group, "admin");
        part("b", group, "admin");
        assertEquals(before + 2, ((Number) call(admin, "getPartCount")).intValue());
    }
}
