/*
 * Applies the chosen speed to the player's video manager and shows the matching label in the speed
 * setting view.
 */
package solleto.com.shenzhi.solleto.content.classes

class PlaybackSpeedHandler(private val player: MyVideoPlayer) : (Float, String) -> Unit {
    override fun invoke(speed: Float, speedStr: String) {
        player.gsyVideoManager.setSpeedPlaying(speed, true)
        player.speedSettingTv.text = speedStr
    }
}
