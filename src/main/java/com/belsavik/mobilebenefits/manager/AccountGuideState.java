package com.belsavik.mobilebenefits.manager;

/**
 * Process-wide state of the automatic account guide.
 */
public final class AccountGuideState
{
    private AccountGuideState()
    {
    }

    public static class Flags
    {
        private static final Flags INSTANCE = new Flags();

        /**
         * Show the guide on the next Accounts screen; cleared once it is shown.
         */
        public boolean showOnAccounts;

        public static Flags getInstance()
        {
            return INSTANCE;
        }
    }
}
