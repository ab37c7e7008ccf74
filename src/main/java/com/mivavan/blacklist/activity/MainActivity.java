package com.mivavan.blacklist.activity;

/**
 * The launcher entry: the main screen under a component of its own, so hiding the icon
 * (disabling this component) leaves WrappedMainActivity reachable through the dial code.
 */
public class MainActivity extends WrappedMainActivity {
}
