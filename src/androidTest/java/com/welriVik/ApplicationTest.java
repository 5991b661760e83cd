/*
 * Instrumentation test case that sets up the default Application class under test.
 */
package com.welriVik;

import android.app.Application;
import android.test.ApplicationTestCase;

public class ApplicationTest extends ApplicationTestCase<Application> {
    public ApplicationTest() {
        super(Application.class);
    }
}
