package com.belsavik.mobilebenefits.activity;

/**
 * The receipt organizer, opened on the organizer's URI.
 */
public class ReceiptOrganizerActivity extends ScreenActivity
{
}
