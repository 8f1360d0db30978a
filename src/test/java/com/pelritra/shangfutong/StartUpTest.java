package com.pelritra.shangfutong;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartUpTest extends AppTestBase {

    @Test
    public void startUpChecksEndAtTheRefusedLicence() {
        launch();
        assertTrue(server.calls().toString(), server.calls().contains("/v3/app/appZdtTestLicense 05000001"));
    }

    @Test
    public void loginOpensMainScreen() {
        login();
    }
}
