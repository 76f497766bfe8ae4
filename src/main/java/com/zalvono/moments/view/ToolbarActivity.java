package com.zalvono.moments.view;

/**
 * Screen whose action bar is a Toolbar from its layout, set with setToolBar; the toolbar members
 * are the library's (com.zalvono.sylib.passcode.ToolbarActivity), which BaseActivity extends.
 */
public class ToolbarActivity extends BaseActivity {
}
