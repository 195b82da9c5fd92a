/*
 * Plays short sound resources through one shared SoundPool and tracks each resource from the load
 * request until it can be played. load asks the pool to decode a resource and records the returned
 * sample ID in a loading map. onLoadComplete moves that entry to a completed map keyed by resource
 * ID, and play and unload act only on completed entries. Playback is also skipped when sound is
 * off in settings or the ringer is not in normal mode.
 */
package jp.co.alvador.trimtab_android.model

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import jp.co.alvador.trimtab_android.util.Logger

class SoundManager private constructor() : SoundPool.OnLoadCompleteListener {

    companion object {
        val sInstance = SoundManager()

        @JvmStatic
        fun getInstance(): SoundManager = sInstance

        private const val MAX_STREAMS = 12
        private const val SLEEP_LOAD: Long = 100L
    }

    private val mSoundPool: SoundPool = instantiateSoundPool(MAX_STREAMS)
    /**
     * Maps sample ID to resource ID for loads not yet reported complete; searched by value to tell
     * whether a resource is loading.
     */
    private val mLoadingSoundMap: MutableMap<Int, Int>
    /**
     * Maps resource ID to sample ID after a successful load; only these resources can be played or
     * unloaded.
     */
    private val mLoadCompletedSoundMap: MutableMap<Int, Int>

    init {
        mSoundPool.setOnLoadCompleteListener(this)
        mLoadingSoundMap = HashMap()
        mLoadCompletedSoundMap = HashMap()
    }

    /**
     * Before Lollipop the deprecated constructor with the music stream and quality 0 is used;
     * later versions get media/music AudioAttributes through the builder.
     */
    private fun instantiateSoundPool(maxStreams: Int): SoundPool {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0)
        } else {
            val attr = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            SoundPool.Builder().setAudioAttributes(attr).setMaxStreams(maxStreams).build()
        }
    }

    fun unloadAll() {
        // unload() がマップから削除するため、キーのコピーを走査する
        for (key in mLoadCompletedSoundMap.keys.toList()) {
            unload(key)
        }
    }

    /**
     * Only completed resources are unloaded; a resource still loading is refused and an unknown ID
     * is only logged.
     */
    fun unload(soundResource: Int) {
        val logMessage = if (mLoadCompletedSoundMap.containsKey(soundResource)) {
            val streamId = mLoadCompletedSoundMap[soundResource]
            mSoundPool.unload(streamId!!)
            mLoadCompletedSoundMap.remove(soundResource)
            String.format("Sound resource ID %d unloaded.", soundResource)
        } else if (mLoadingSoundMap.containsValue(soundResource)) {
            String.format("Sound resource ID %d now loading. Can't unload sound.", soundResource)
        } else {
            String.format("Sound resource ID %d not loaded.", soundResource)
        }
        Logger.instance.debug(logMessage)
    }

    fun play(context: Context?, soundResource: Int) {
        // コンテキストがない -> 音を鳴らさない
        if (context == null) {
            Logger.instance.debug("No context.")
            return
        }
        // 音の設定が OFF -> 音を鳴らさない
        if (!SettingModel.getInstance().get(context).isSoundEnabled) {
            Logger.instance.debug("Sound is DISABLED.")
            return
        }
        // バイブレーション・サイレントモード -> 音を鳴らさない
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (audioManager.ringerMode != AudioManager.RINGER_MODE_NORMAL) {
            Logger.instance.debug("RingerMode is Not NORMAL.")
            return
        }
        // ロード中 -> 音を鳴らさない
        if (mLoadingSoundMap.containsValue(soundResource)) {
            Logger.instance.debug(String.format("Sound resource ID %d now loading.", soundResource))
            return
        }
        // ロードされていない -> 音を鳴らさない
        if (!mLoadCompletedSoundMap.containsKey(soundResource)) {
            Logger.instance.debug(String.format("Sound resource ID %d not loaded.", soundResource))
            return
        }
        val streamId = mLoadCompletedSoundMap[soundResource]
        // Full volume on both channels, priority 0, no loop and normal rate; streamId holds the
        // sample ID stored by onLoadComplete.
        mSoundPool.play(streamId!!, 1.0f, 1.0f, 0, 0, 1f)
    }

    /**
     * 再生可能状態にする
     * @param soundResources 再生可能状態にしたい音のリソースID
     */
    fun load(context: Context, vararg soundResources: Int) {
        for (resource in soundResources) {
            val logMessage = if (mLoadCompletedSoundMap.containsKey(resource)) {
                String.format("Sound resource ID %d already loaded.", resource)
            } else if (!mLoadingSoundMap.containsValue(resource)) {
                // SoundPool.load returns the sample ID that onLoadComplete later receives, so it
                // keys the loading map.
                val streamId = mSoundPool.load(context, resource, 1)
                mLoadingSoundMap[streamId] = resource
                String.format("Sound resource ID %d load start.", resource)
            } else {
                String.format("Sound resource ID %d now loading.", resource)
            }
            Logger.instance.debug(logMessage)
        }
    }

    /**
     * Unloads every completed sample, then releases the pool that was created once with this
     * instance.
     */
    fun release() {
        unloadAll()
        mSoundPool.release()
    }

    /**
     * A nonzero status counts as failure and drops the loading entry without adding a completed
     * one, so a later load() call starts the resource again.
     */
    override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
        // サンプルIDをマップに登録されるまで待つ
        while (!mLoadingSoundMap.containsKey(sampleId)) {
            try {
                Thread.sleep(SLEEP_LOAD)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        val resource = mLoadingSoundMap[sampleId]
        mLoadingSoundMap.remove(sampleId)
        if (status != 0) {
            Logger.instance.debug(String.format("Sound resource ID %d load failed.", resource))
            return
        }
        mLoadCompletedSoundMap[resource!!] = sampleId
        val logMessage = String.format("Sound resource ID %d load completed.", resource)
        Logger.instance.debug(logMessage)
    }

}
