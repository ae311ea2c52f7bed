package com.zoho.livechat.android.utils

import android.media.MediaPlayer

/**
 * Plays the chat's voice notes, one at a time: playing another one stops the first. The listener
 * hears the position while playing, and the end (also when the note is stopped or another one starts).
 */
object AudioPlayer {
    interface Listener {
        fun onProgress(positionMillis: Int, durationMillis: Int) {}
        fun onFinished() {}
    }

    private var mediaPlayer: MediaPlayer? = null
    private var currentPath: String? = null
    private var listener: Listener? = null
    private val handler = android.os.Handler(android.os.Looper.getMainLooper())
    private val progressTick = object : Runnable {
        override fun run() {
            val player = mediaPlayer ?: return
            if (player.isPlaying) {
                listener?.onProgress(player.currentPosition, player.duration)
                handler.postDelayed(this, 200)
            }
        }
    }

    /** Plays the file at [path] (from [startMillis]); the same path while paused resumes it. */
    @JvmStatic
    @JvmOverloads
    fun play(path: String, listener: Listener? = null, startMillis: Int = 0) {
        val player = mediaPlayer
        if (player != null && path == currentPath) {
            this.listener = listener ?: this.listener
            if (!player.isPlaying) player.start()
            handler.post(progressTick)
            return
        }
        closeMediaPlayer()
        try {
            mediaPlayer = MediaPlayer().apply {
                setDataSource(path)
                setOnCompletionListener { finished() }
                prepare()
                if (startMillis > 0) seekTo(startMillis)
                start()
            }
            currentPath = path
            this.listener = listener
            handler.post(progressTick)
        } catch (e: Exception) {
            LiveChatUtil.log(e)
            closeMediaPlayer()
        }
    }

    @JvmStatic
    fun pause() {
        mediaPlayer?.takeIf { it.isPlaying }?.pause()
        handler.removeCallbacks(progressTick)
    }

    @JvmStatic
    fun seekTo(millis: Int) {
        mediaPlayer?.seekTo(millis)
    }

    /** Whether the file at [path] is the one playing now. */
    @JvmStatic
    fun isPlaying(path: String?): Boolean = path != null && path == currentPath && mediaPlayer?.isPlaying == true

    private fun finished() = closeMediaPlayer()

    /** Stops and frees the player (the chat screen does this when it pauses). */
    @JvmStatic
    fun closeMediaPlayer() {
        handler.removeCallbacks(progressTick)
        try {
            mediaPlayer?.release()
        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
        mediaPlayer = null
        currentPath = null
        val stoppedListener = listener
        listener = null
        stoppedListener?.onFinished()
    }
}
