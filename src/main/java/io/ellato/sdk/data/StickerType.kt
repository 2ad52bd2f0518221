/*
 * Numbers each sticker type with a code and offers lookup by code and random picks.
 */
package io.ellato.sdk.data

enum class StickerType(val code: Int) {
    None(0),

    Peace(1),

    Nervous(2),

    Surprised(3),

    Ok(4),

    Disgruntled(5),

    Kiss(6),

    Money(7),

    FuckOff(8),

    FuckYou(9),

    Heat(10),

    Feared(11),

    Laugh(12),

    ConfuseSmile(13),

    Hmm(14),

    DealWithIt(15),

    Cry(16),

    Facepalm(17),

    Upset(18),

    Nice(19),

    Hi(20),

    Dunno(21),

    No(22),

    Angry(23),

    Shocked(24),

    Calm(25),

    Sleep(26),

    Pray(27),

    Chill(28),

    Disgusting(29);

    companion object {

        /**
         * Returns None for a null id or for a code that no constant has.
         */
        fun forId(id: Int?): StickerType {
            return values().firstOrNull { it.code == id } ?: None
        }

        fun random() = values().random()

        /**
         * Draws num + 1 times because 0..num is inclusive and drops repeats, so num = 3 yields 1
         * to 4 distinct types; a negative num yields an empty array.
         */
        fun randomFew(num: Int): Array<StickerType> {
            return arrayListOf<StickerType>().apply {
                (0..num).forEach { _ ->
                    Companion.random().let {
                        if (!contains(it)) {
                            add(it)
                        }
                    }
                }
            }.toTypedArray()
        }
    }
}
