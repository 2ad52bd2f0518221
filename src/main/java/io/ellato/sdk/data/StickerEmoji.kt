/*
 * Maps every StickerType to a fixed emoji string and lists those strings in the enum's declaration
 * order.
 */
package io.ellato.sdk.data

import java.util.ArrayList
import java.util.HashMap

object StickerEmoji {

    /**
     * Has one entry per StickerType constant, so get finds a value for each; a constant added to
     * the enum without an entry here makes get throw.
     */
    private val map: HashMap<StickerType, String> = hashMapOf(

        StickerType.None to "\uD83D\uDE03",

        StickerType.Peace to "\uD83D\uDE0C",

        StickerType.Nervous to "\uD83D\uDE25",

        StickerType.Surprised to "\uD83D\uDE03",

        StickerType.Ok to "\uD83D\uDC4C",

        StickerType.Disgruntled to "\uD83D\uDE12",

        StickerType.Kiss to "\uD83D\uDE18",

        StickerType.Money to "\uD83E\uDD11",

        StickerType.FuckOff to "\uD83D\uDC49",

        StickerType.FuckYou to "\uD83D\uDD95",

        StickerType.Heat to "\uD83E\uDD18",

        StickerType.Feared to "\uD83D\uDE23",

        StickerType.Laugh to "\uD83D\uDE02",

        StickerType.ConfuseSmile to "\uD83D\uDE05",

        StickerType.Hmm to "\uD83E\uDD14",

        StickerType.DealWithIt to "\uD83D\uDE0E",

        StickerType.Cry to "\uD83D\uDE2D",

        StickerType.Facepalm to "\uD83E\uDD26\u200D\u2642\uFE0F",

        StickerType.Upset to "\uD83D\uDE22",

        StickerType.Nice to "\uD83D\uDC4D",

        StickerType.Hi to "\uD83D\uDD90",

        StickerType.Dunno to "\uD83E\uDD37\u200D",

        StickerType.No to "\uD83D\uDE45\u200D",

        StickerType.Angry to "\uD83C\uDF89",

        StickerType.Shocked to "\uD83E\uDD22\u200D",

        StickerType.Calm to "\uD83D\uDE14",

        StickerType.Sleep to "\uD83D\uDCA4",

        StickerType.Pray to "\uD83D\uDE07",

        StickerType.Chill to "\uD83E\uDD42",

        StickerType.Disgusting to "\uD83D\uDC80",

        )

    /**
     * Uses !! on the lookup, so a missing type throws NullPointerException instead of returning
     * null.
     */
    fun get(type: StickerType): String {
        return map[type]!!
    }

    /**
     * Builds a new list on each call with one string per constant, in StickerType.values() order,
     * so index i matches ordinal i; types sharing a string each contribute a copy.
     */
    fun values(): ArrayList<String> {
        return arrayListOf<String>().apply {
            StickerType.values().forEach {
                add(get(it))
            }
        }
    }
}
