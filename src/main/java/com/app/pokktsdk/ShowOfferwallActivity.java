package com.app.pokktsdk;

// PLACEHOLDER (to be replaced)
public class ShowOfferwallActivity extends android.app.Activity {
}
