package com.zalvono.moments.view;

/**
 * The main screen, opened after login; its tabs come with the main-screen work.
 */
public class MainActivity extends BaseActivity {
}
