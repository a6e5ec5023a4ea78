/*
 * Plays short game sounds from a single SoundPool, gated by the SOUND preference, which counts as
 * on when unset. loadSounds must run first: it fills the sound ids that playSound and
 * playLevelSound read, and until then they hold 0. Playback is posted to
 * AppExecutors.backgroundExecutor, and the pool allows one stream at a time.
 */
package app.ui

import android.media.AudioManager
import android.media.SoundPool
import com.selrivio.selvono.SelriVioApplication
import com.selrivio.selvono.database.dao.PreferenceDao
import com.selrivio.selvono.model.SoundType
import com.selrivio.selvono.model.setting.SettingStatus
import com.selrivio.selvono.model.setting.SettingType

object SoundPlayer {

    private val soundPool: SoundPool
    private var tickSoundId: Int = 0
    private var winSoundId: Int = 0
    private var loseSoundId: Int = 0
    private var chatSoundId: Int = 0
    private var putSoundId: Int = 0
    /**
     * Stream id of the last tick started, so playLevelSound can stop it before starting the next.
     */
    private var tickStreamId: Int = 0

    init {
        // A maxStreams of 1 means that starting any sound can cut off the one already playing.
        soundPool = SoundPool(1, AudioManager.STREAM_MUSIC, 0)
    }

    fun playSound(soundType: SoundType) {

        if (PreferenceDao.readInt(SelriVioApplication.getInstance(), SettingType.SOUND.description(), SettingStatus.ON.id()) == SettingStatus.ON.id()) {


            try {
                val func = Runnable {
                    try {
                        // Any type other than LOOSE_GAME, WIN_GAME or CHAT plays the put sound.
                        var soundId = putSoundId
                        if (soundType === SoundType.LOOSE_GAME) {
                            soundId = loseSoundId
                        } else if (soundType === SoundType.WIN_GAME) {
                            soundId = winSoundId
                        } else if (soundType === SoundType.CHAT) {
                            soundId = chatSoundId
                        }

                        // Plays on both channels at 0.4 volume, with priority 1, no loop and
                        // normal rate.
                        soundPool.play(soundId, 0.4f, 0.4f, 1, 0, 1.0f)
                    } catch (e: Exception) {
                        ErrorLogger.logException(SoundPlayer::class.java.simpleName, e)
                    }
                }
                val backgroundThread = AppExecutors.backgroundExecutor
                backgroundThread.execute(func)
            } catch (e: Exception) {
                ErrorLogger.logException(SoundPlayer::class.java.simpleName, e)
            }

        }
    }

    fun playLevelSound(level: Int) {

        if (PreferenceDao.readInt(SelriVioApplication.getInstance(), SettingType.SOUND.description(), SettingStatus.ON.id()) == SettingStatus.ON.id()) {


            try {
                val func = Runnable {
                    // Level 1 plays at 0.5, level 2 at 0.25, and any other level at 0.05.
                    var volume = 0.05f

                    when (level) {
                        2 -> {
                            volume = 0.25f
                        }
                        1 -> {
                            volume = 0.5f
                        }
                    }
                    try {

                        // Stopping the previous tick first keeps ticks from overlapping. Calling
                        // stop on a finished or zero stream has no effect.
                        soundPool.stop(tickStreamId)
                        tickStreamId = soundPool.play(tickSoundId, volume, volume, 1, 0, 1.0f)
                    } catch (e: Exception) {
                        ErrorLogger.logException(SoundPlayer::class.java.simpleName, e)
                    }
                }
                val backgroundThread = AppExecutors.backgroundExecutor
                backgroundThread.execute(func)
            } catch (e: Exception) {
                ErrorLogger.logException(SoundPlayer::class.java.simpleName, e)
            }

        }
    }

    /**
     * Loading sounds
     */
    fun loadSounds() {
        try {

            // Each load opens an asset descriptor and returns an id at once, while decoding
            // continues inside the pool, so a sound played right after loading may not be ready. A
            // failure on one file skips all the files after it.
            synchronized(SoundPlayer::class.java) {

                tickSoundId = soundPool.load(SelriVioApplication.getInstance().assets.openFd("sounds/tick.mp3"), 1)
                winSoundId = soundPool.load(SelriVioApplication.getInstance().assets.openFd("sounds/win.mp3"), 1)
                loseSoundId = soundPool.load(SelriVioApplication.getInstance().assets.openFd("sounds/failed.mp3"), 1)
                putSoundId = soundPool.load(SelriVioApplication.getInstance().assets.openFd("sounds/put.mp3"), 1)
                chatSoundId = soundPool.load(SelriVioApplication.getInstance().assets.openFd("sounds/chat.mp3"), 1)
            }


        } catch (e: Exception) {
            ErrorLogger.logException(SoundPlayer::class.java.simpleName, e)
        }

    }

}
