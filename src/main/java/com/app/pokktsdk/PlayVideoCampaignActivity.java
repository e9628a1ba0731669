package com.app.pokktsdk;

// PLACEHOLDER (to be replaced)
public class PlayVideoCampaignActivity extends android.app.Activity {
}
