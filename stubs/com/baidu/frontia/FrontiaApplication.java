// Stand-in for Baidu Frontia's FrontiaApplication: a plain Application (no Frontia services to start).
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
