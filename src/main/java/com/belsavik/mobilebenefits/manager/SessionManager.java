package com.belsavik.mobilebenefits.manager;

import android.content.Context;
import android.os.SystemClock;

import com.belsavik.mobilebenefits.core.ConfigSettings;

/**
 * The member's session: the access token the service handed out at login, and its expiry after
 * a time without activity (the session timeout setting). Successful requests that keep the
 * session alive reset the timer. One session per process.
 */
public class SessionManager
{
    private static final SessionManager INSTANCE = new SessionManager();

    private String accessToken;
    private long lastActivityTime;

    private SessionManager()
    {
    }

    public static SessionManager getInstance(Context context)
    {
        return INSTANCE;
    }

    public synchronized String getAccessToken()
    {
        return accessToken;
    }

    /**
     * Starts a session with the token.
     */
    public synchronized void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
        resetSession();
    }

    public synchronized void clearAccessToken()
    {
        accessToken = null;
    }

    public synchronized void resetSession()
    {
        lastActivityTime = SystemClock.elapsedRealtime();
    }

    /**
     * True when a session was started and nothing kept it alive for longer than the timeout.
     */
    public synchronized boolean getIsSessionExpired()
    {
        long timeoutMillis = ConfigSettings.getInstance().getLong(ConfigSettings.SESSION_TIMEOUT_MINUTES) * 60_000L;
        return accessToken != null && SystemClock.elapsedRealtime() - lastActivityTime > timeoutMillis;
    }
}
