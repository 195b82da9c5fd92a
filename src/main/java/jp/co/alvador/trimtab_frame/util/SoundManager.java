/*
 * Wraps one SoundPool and tracks raw sound resources by their resource ID, which is resolved from
 * a resource name. Loads are asynchronous: loadSound records the pool's sample ID in loadingIds,
 * and SoundLoadCompleteHandler moves it into loadedSounds when loading finishes. Playback happens
 * only when the sound preference is on, the ringer is normal and the sound is loaded. startLoop
 * marks a resource in pendingLoops; startPendingLoop plays it with loop -1, either right away or
 * from the load callback, and keeps its stream in loopStreams so stopLoop can stop it. release
 * frees the pool and clears all four collections.
 */
package jp.co.alvador.trimtab_frame.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.alvador.trimtab_core.util.Logger;
import jp.co.alvador.trimtab_frame.AppConfig;

@SuppressWarnings("deprecation")
public class SoundManager {
	
	/*
	 * Constants
	 */			
	
	private static final int MAX_STREAMS = 12;

	
	/*
	 * Fields
	 */	
	
	private Context context;
	
    private SoundPool soundPool;
    
	/**
	 * Maps SoundPool sample ID to resource ID, only while a load is in flight. Lookups by resource
	 * ID therefore use containsValue, which scans every entry.
	 */
	Map<Integer, Integer> loadingIds;
    
    /**
     * Maps resource ID to the sample ID that play and unload take.
     */
    Map<Integer, Integer> loadedSounds;
    
    /**
     * Called from the load callback after each successful load; null means nobody is told.
     */
    SoundLoadListener listener;

    /**
     * Resource IDs that startLoop asked for and that start looping once loaded.
     */
    final Set<Integer> pendingLoops;

    /**
     * Maps a looping resource ID to the SoundPool stream that plays it.
     */
    final Map<Integer, Integer> loopStreams;
    
    private ResourceHelper resourceFinder;    
    
    
    @SuppressLint("UseSparseArrays")
	public SoundManager(Context context) {
        this.context = context;
        this.loadingIds = new HashMap<Integer, Integer>();
        this.loadedSounds = new HashMap<Integer, Integer>();
        this.listener = null;
        this.pendingLoops = new HashSet<Integer>();
        this.loopStreams = new HashMap<Integer, Integer>();
        this.resourceFinder = new ResourceHelper(context);
        
        // The pool and its callback are set up last, after the maps the callback reads exist.
        this.initSoundPool(MAX_STREAMS);
    }
    
    /*
     * SoundLoadListener
     */
    
    public static abstract class SoundLoadListener {

        protected abstract void onSoundLoaded(int soundResourceId);

    }

    
    /*
     * Public methods
     */    
    
    public void setListener(SoundLoadListener listener) {
    	this.listener = listener;
    }
    
    public void clearListener() {
    	this.listener = null;
    }
    
    @SuppressLint("UseSparseArrays")
	public void loadRawResources(String... rawResourceNames) {
    	int soundResourceId;
    	for (String resourceName: rawResourceNames) {
    		soundResourceId = this.resourceFinder.getIdentifier(resourceName, "raw");
    		// Names that do not resolve give 0 and are skipped.
    		if (soundResourceId != 0) {
    			this.loadSound(soundResourceId);
    		}
    	}
	}
    
    
    public void unloadAll() {
    	// The keys are copied first because unloadSound removes from loadedSounds, and removing
    	// while iterating the live key set would throw ConcurrentModificationException. Sounds
    	// still loading are not unloaded.
    	Set<Integer> keys = new HashSet<Integer>(this.loadedSounds.keySet());
		for (int id: keys) {
			this.unloadSound(id);
		}
	}
    
    
    public void unloadRawResources(String... rawResourceNames) {
    	int id;
    	for (String resourceName: rawResourceNames) {
    		// An unknown name gives 0, and unloadSound only logs it as not loaded, since 0 is
    		// never stored.
    		id = this.resourceFinder.getIdentifier(resourceName, "raw");
    		this.unloadSound(id);
    	}
	}

	/**
     * リソース名を指定して音声を再生
     * 事前にloadRawResources()で読み込んでおくこと。
     * @param resourceName 音声リソースのリソース名。
     */
    public void playRawResource(String resourceName) {
    	// This resolves the name through Resources.getIdentifier rather than ResourceHelper. An
    	// unknown name gives 0, which playSound logs as not loaded.
    	int resourceId = context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
    	this.playSound(resourceId);
    }
    
    
    /**
     * Loads the named sounds and plays each in a loop, at once when already loaded, else as soon
     * as its load completes. stopLoop with the same names ends them.
     */
    public void startLoop(String... rawResourceNames) {
    	for (String resourceName: rawResourceNames) {
    		int resourceId = this.resourceFinder.getIdentifier(resourceName, "raw");
    		// Skipping resources that already have a stream keeps a repeated call from starting a
    		// second loop.
    		if (resourceId != 0 && !this.loopStreams.containsKey(resourceId)) {
    			this.pendingLoops.add(resourceId);
    			if (this.loadedSounds.containsKey(resourceId)) {
    				this.startPendingLoop(resourceId);
    			} else {
    				// Once the load completes, SoundLoadCompleteHandler calls startPendingLoop,
    				// which starts the loop.
    				this.loadSound(resourceId);
    			}
    		}
    	}
    }

    /**
     * Stops the loops startLoop began for the named sounds and unloads them.
     */
    public void stopLoop(String... rawResourceNames) {
    	for (String resourceName: rawResourceNames) {
    		int resourceId = this.resourceFinder.getIdentifier(resourceName, "raw");
    		// Clearing the pending mark first means a load still in flight will not start a loop
    		// when it finishes. unloadSound only logs for a loading sound, so that sound ends up
    		// loaded but silent.
    		this.pendingLoops.remove(resourceId);
    		Integer streamId = this.loopStreams.remove(resourceId);
    		if (streamId != null) {
    			this.soundPool.stop(streamId);
    		}
    		this.unloadSound(resourceId);
    	}
    }

    /**
     * Called once a sound is loaded: starts its loop if startLoop asked for one.
     */
    void startPendingLoop(int resourceId) {
    	// remove returns true only when a loop was requested, so each request plays at most once.
    	// If play returns 0 (sound off, ringer not normal), the request is gone and no loop is
    	// recorded.
    	if (this.pendingLoops.remove(resourceId)) {
    		int streamId = this.playSound(resourceId, -1);
    		if (streamId != 0) {
    			this.loopStreams.put(resourceId, streamId);
    		}
    	}
    }

    public void release() {
        // 音声プールを解放します。
        this.soundPool.release();
        this.loadingIds.clear();
        this.loadedSounds.clear();
        this.pendingLoops.clear();
        this.loopStreams.clear();
    }
    
	
	/*
     * Private methods
     */
    
	private void loadSound(int resourceId) {
		boolean loaded = loadedSounds.containsKey(resourceId);
		// loadingIds is keyed by sample ID, so an in-flight resource is found by value.
		boolean loading = loadingIds.containsValue(resourceId);
		if (loaded) {
	    	Logger.verbose("SoundManager", String.format("Sound resource ID %d already loaded.", resourceId));
		} else if (loading) {
	    	Logger.verbose("SoundManager", String.format("Sound resource ID %d now loading.", resourceId));
	    } else {
	    	int soundId = this.soundPool.load(this.context, resourceId, 1);
	    	// The sample ID is stored only after load() returns, which is why the completion
	    	// handler waits for this entry.
	    	this.loadingIds.put(soundId, resourceId);
	    	Logger.verbose("SoundManager", String.format("Sound resource ID %d load start.", resourceId));
	    }
	}
	
	private void unloadSound(int resourceId) {
		boolean loaded = loadedSounds.containsKey(resourceId);
		boolean loading = loadingIds.containsValue(resourceId);
		// Only fully loaded sounds are unloaded. A sound that is still loading is left alone and
		// is added to loadedSounds once it completes.
		if (loaded) {
			int soundId = loadedSounds.get(resourceId);
			this.soundPool.unload(soundId);
			loadedSounds.remove(resourceId);
			Logger.verbose("SoundManager", String.format("Sound resource ID %d unloaded.", resourceId));
		} else if (loading) {
	    	Logger.verbose("SoundManager", String.format("Sound resource ID %d now loading. Can't unload sound.", resourceId));
	    } else {
	    	Logger.verbose("SoundManager", String.format("Sound resource ID %d not loaded.", resourceId));
	    }
	}
    
    private void playSound(int resourceId) {
    	this.playSound(resourceId, 0);
    }

    /**
     * Returns the stream ID, or 0 when nothing plays. A loop of -1 repeats until stopped.
     */
    private int playSound(int resourceId, int loop) {
    	// The sound preference falls back to AppConfig.ENABLE_SOUND when it has never been stored.
    	boolean isSoundEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFKEY_FLAG_SOUND_ENABLED", AppConfig.ENABLE_SOUND);
    	boolean isRingerVolumeNormal = this.isRingerNormal();
    	boolean loaded = loadedSounds.containsKey(resourceId);
		boolean loading = loadingIds.containsValue(resourceId);
    	if (isSoundEnabled && isRingerVolumeNormal && loaded) {
    		int soundId = loadedSounds.get(resourceId);
    		// Full left and right volume, priority 0, the given loop and normal playback rate.
    		return this.soundPool.play(soundId, 1.0f, 1.0f, 0, loop, 1.0f);
    	} else if (loading) {
	    	Logger.verbose("SoundManager", String.format("Sound resource ID %d now loading.", resourceId));
	    } else {
	    	Logger.verbose("SoundManager", String.format("Sound resource ID %d not loaded.", resourceId));
	    }
    	// Reached whenever any of the three play conditions fails.
    	return 0;
	}
    

	@SuppressWarnings("deprecation")
	private void initSoundPool(int maxStreams) {
    	// Music stream with up to MAX_STREAMS concurrent streams; the final 0 is the sample-rate
    	// quality argument.
    	this.soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
    	this.soundPool.setOnLoadCompleteListener(new SoundLoadCompleteHandler(this));
    }
    
	
	/**
	 * システム音量がNormalかどうかを判断します。
	 * @return システム音量がNormalならtrueを返す。
	 */
	private boolean isRingerNormal() {
		
		AudioManager audioManager;
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		
		switch(audioManager.getRingerMode()) {
		// Only the normal ringer mode allows sound; silent, vibrate and any unknown mode return
		// false.
		case AudioManager.RINGER_MODE_NORMAL:
			return true;
		case AudioManager.RINGER_MODE_SILENT:
		case AudioManager.RINGER_MODE_VIBRATE:
		default:
			return false;
		}
	}
}
