package com.tt.tech;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class NuFmvStreamAndroidMediaPlayer
{
	/**
	 * All playback state is static, so the process plays at most one stream at a time and every
	 * method acts on it.
	 */
	private static FrameAvailableListener m_frameAvailableListener = null;
	private static SurfaceTexture m_surfaceTexture = null;
	private static Surface m_surface = null;
	private static MediaPlayer m_mediaPlayer = null;
	private static boolean m_hasReachedEOS = false;

    /**  
     * Opens stream and prepares it for video playback (DOESNT START VIDEO PLAYBACK YET)
     * 
     * @param url The stream url
     *
     * @return 0 for failure 1 for success
     */
    
	public static int open(String url)
	{
		int retVal = 0;
	    Log.v("TT", "[TT] NuFmvStreamAndroidMediaPlayer::open(" + url +")");
		m_mediaPlayer = new MediaPlayer();
		m_mediaPlayer.reset();
		m_mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mediaPlayer)
			{
				Log.v("TT", "** MediaPlayer is prepared");
			}
		});
        try
        {
        	m_mediaPlayer.setDataSource(url);
        	// prepare() is synchronous and blocks until the source is ready, so a return from
        	// open() means the player can start; onPrepared only logs.
        	m_mediaPlayer.prepare();
        }
        catch (IllegalStateException e)
        {
        	Log.v("TT", "******************************************");
            Log.v("TT", "**");
            Log.v("TT", "** MediaPlayer construction failed with IllegalStateException, the error returned was " + e.getMessage());
            Log.v("TT", "**");
            Log.v("TT", "******************************************");
            return retVal;
        }
        catch (Exception e)
        {
        	Log.v("TT", "******************************************");
            Log.v("TT", "**");
            Log.v("TT", "** MediaPlayer construction failed with Exception, the error returned was " + e.getMessage());
            Log.v("TT", "**");
            Log.v("TT", "******************************************");	
            return retVal;
        }

        if (m_mediaPlayer != null)
        {
        	retVal = 1;
        }
        m_hasReachedEOS = false;
        Log.v("TT", "Success");
        return retVal;
	}
	
    /**  
     * Starts video playback. Video playback will start at the current playback position.
     * 
     * @param textureID The texture to use as backing store for the video
     *
     */
	
	public static void start(int textureID)
	{
        Log.v("TT", "NuFmvStreamAndroidMediaPlayer.start");
        // The texture must be an external OES texture created on the GL thread, because the player
        // decodes into it through this SurfaceTexture.
        m_surfaceTexture = new SurfaceTexture(textureID);
		m_surface = new Surface(m_surfaceTexture);
		m_frameAvailableListener = new FrameAvailableListener();
		m_surfaceTexture.setOnFrameAvailableListener(m_frameAvailableListener);
		m_mediaPlayer.setSurface(m_surface);
		
		m_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            public void onCompletion(MediaPlayer mediaPlayer)
            {
            	// Releases a permit so a thread in waitForNextFrame wakes up even though no
            	// further frame will arrive.
            	m_frameAvailableListener.onFrameAvailable(null); // force wakeup
            	Log.v("TT", "completed stream.");
            	m_hasReachedEOS = true;
            }
        });

		// Cleared after the completion listener is installed, so an earlier stop() or completion
		// doesn't make the new playback look finished.
		m_hasReachedEOS = false;
		
        Log.v("TT", "NuFmvStreamAndroidMediaPlayer.start - Calling start");
		m_mediaPlayer.start();
		Log.v("TT", "NuFmvStreamAndroidMediaPlayer.start - Done");
	}
	
    /**  
     * Indicates whether video playback has reached the end of stream or was stopped.
     * start() resets this value
     * 
     * @return True if we have reached the end of stream
     *
     */
	public static boolean IsEOS()
	{
		return m_hasReachedEOS;
	}
	
	
    /**  
     * Stops video playback. In order to start video playback again, prepare() and start()
     * must be called first
     *
     */
	public static void stop()
	{
	    Log.v("TT", "NuFmvStreamAndroidMediaPlayer.stop");
        m_mediaPlayer.stop();
        // A stopped stream also reports IsEOS() as true, so pollers treat it like the end of the
        // stream.
        m_hasReachedEOS = true;
	}
	
    /**  
     * Pauses video playback. 
     *
     */
	public static void pause()
	{
        Log.v("TT", "NuFmvStreamAndroidMediaPlayer.pause");
	    m_mediaPlayer.pause();
	}
	
	public static boolean isPlaying()
	{
		return m_mediaPlayer.isPlaying();
	}
	
    /**  
     * Resumes video playback.
     *
     */
	public static void resume()
	{
		Log.v("TT", "NuFmvStreamAndroidMediaPlayer.resume");
		m_mediaPlayer.start();
	}
	
	
	/**
	 * MediaPlayer reports milliseconds; the int is widened to float with no unit change.
	 */
	public static float getPosition()
	{
	    return m_mediaPlayer.getCurrentPosition();
	}
	
	public static float getLength()
	{
	    return m_mediaPlayer.getDuration();
	}
	
	// Returns 1 if the wait was interrupted, 0 otherwise
	public static int waitForNextFrame()
	{
    	// Returns 0 both when a frame arrived and after the 1 ms wait times out, so callers cannot
    	// tell the two apart.
    	boolean interrupted = m_frameAvailableListener.waitFrameAvailable();
    	if(interrupted)
    	{
    		return 1;
    	}
    	return 0;
	}
	
	
	 /**  
     * Updates our texture with data from the next video frame. This is done separate to WaitForNextFrame
     * since changing the texture data should be done on the thread which has our gl context, and also since
     * it is expensive to do, we dont want to do it if some can explicitly skip it
     *
     */
	public static void getNextFrame()
	{
	    // Must run on the thread whose GL context owns the texture; it latches the most recent
	    // decoded frame.
	    m_surfaceTexture.updateTexImage();
	}
	
    /**  
     * Releases all our resources for playing stuff from a mediaPlayer
     * Releases the media player, surface, surface texture and frame available listener
     * Note that the open and start methods will need to be used in order to resume playback after a close
     *
     */
	
	public static void close()
	{
	    Log.v("TT", "NuFmvStreamAndroidMediaPlayer.close");
	    if (m_mediaPlayer != null)
		{
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
	    if(m_surfaceTexture!=null)
	    {
	    	m_surfaceTexture.release();
	    	m_surfaceTexture = null;
	    }
	    if(m_surface!=null)
	    {
	    	m_surface.release();
	    	m_surface = null;
	    }
	    // After close(), waitForNextFrame and getNextFrame need start() to be called again,
	    // because the listener and texture are gone.
	    m_frameAvailableListener = null;
	    m_hasReachedEOS = false;
	}

	//Listens for the MediaPlayer to fill the surface texture with the next video frame and provides some synchronisation
    private static class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener
    {
        /**
         * Starts with one permit, so the first wait returns at once. Each frame adds a permit, and
         * permits pile up when frames come faster than waits.
         */
        private Semaphore       m_semaphore = new Semaphore(1);

        public void onFrameAvailable(SurfaceTexture surfaceTexture)
        {
            m_semaphore.release();
        }
        
        // Returns true only if the wait was interrupted
        public boolean waitFrameAvailable()
        {
        	boolean interrupted = true;
            try
            {
                // The boolean result is ignored. Only an interrupt changes the return value.
                m_semaphore.tryAcquire(1, TimeUnit.MILLISECONDS);
                interrupted = false;
            }
            catch (InterruptedException e)
            {
            }
            return interrupted; 
        }

    }	
}
