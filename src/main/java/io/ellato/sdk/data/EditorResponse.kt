/*
 * Turns an editor JSON payload into a price map and a tree of sections, subsections, layer names
 * and colors, and keeps the source JSON so toString can return it. The companion parse functions
 * walk the tree from the top down, one helper per level. The lookup methods then scan the sections
 * in order and return the first matching subsection. The category getters call the name lookup
 * with fixed lowercase names.
 */
package io.ellato.sdk.data

import androidx.collection.SimpleArrayMap
import org.json.JSONArray
import org.json.JSONObject

data class EditorResponse (
    val prices: SimpleArrayMap<String, Int>,
    val sections: Array<Section>,
    val originalJSON: JSONObject
) : BaseData() {

    companion object {
        fun parse(data: String): EditorResponse {
            return parse(JSONObject(data))
        }

        fun parse(json: JSONObject): EditorResponse {

            // Both keys are required: a missing "prices" object or "sections" array throws
            // JSONException, so no partial response is built.
            val prices = parsePrices(json.getJSONObject("prices"))
            val sections = parseSection(json.getJSONArray("sections"))

            return EditorResponse(prices, sections, json)
        }

        private fun parsePrices(json: JSONObject): SimpleArrayMap<String, Int> {
            val res = SimpleArrayMap<String, Int>()

            json.keys().forEach {
                // getInt throws JSONException for a value that is neither a number nor a numeric
                // string.
                res.put(it, json.getInt(it))
            }

            return res
        }

        private fun parseSection(json: JSONArray): Array<Section> {
            val res = mutableListOf<Section>()
            for (i in 0 until json.length()) {
                val item = json.getJSONObject(i)

                val name = item.getString("name")
                val subsections = parseSubsections(item.getJSONArray("subsections"))

                res.add(Section(name, subsections))
            }

            return res.toTypedArray()
        }

        private fun parseSubsections(json: JSONArray): Array<Subsection> {
            val res = mutableListOf<Subsection>()
            for (i in 0 until json.length()) {
                val item = json.getJSONObject(i)

                val name = item.getString("name")
                val layers = parseLayers(item.getJSONArray("layers"))
                // Colors are optional: a missing array yields null, which parseColors turns into
                // an empty array. Layers, by contrast, are required and throw if missing.
                val colors = parseColors(item.optJSONArray("colors"))

                res.add(Subsection(name, layers, colors))
            }

            return res.toTypedArray()
        }

        private fun parseLayers(json: JSONArray): Array<String> {
            val res = mutableListOf<String>()
            for (i in 0 until json.length()) {
                res.add(json.getString(i))
            }

            return res.toTypedArray()
        }

        private fun parseColors(json: JSONArray?): Array<Color> {
            if (json == null) {
                return arrayOf()
            }

            val res = mutableListOf<Color>()
            for (i in 0 until json.length()) {
                res.add(parseColor(json.getJSONObject(i)))
            }

            return res.toTypedArray()
        }

        private fun parseColor(json: JSONObject): Color {
            val id = json.getInt("id")
            // The stored hash has no leading '#', so one is added. For example, "FF0000" becomes
            // opaque red, 0xFFFF0000. A malformed hash throws IllegalArgumentException.
            val hash = android.graphics.Color.parseColor("#" + json.getString("hash"))

            return Color(id, hash)
        }
    }

    data class Section(val name: String, val subsections: Array<Subsection>) {
    }

    data class Subsection(val name: String, val layers: Array<String>, val colors: Array<Color>) {
        /**
         * True when there are no layers or the only layer is "0". For example, ["0"] gives true
         * and ["0", "3"] gives false.
         */
        val isEmptyLayers = layers.isEmpty() || layers.size == 1 && layers.first() == "0"
    }

    data class Color(val id: Int, val hash: Int) {
    }

    /**
     * If a layer name occurs in more than one subsection, the first one in section order wins.
     * Returns null when no subsection contains the layer.
     */
    fun findSubsectionByLayer(layer: String): Subsection? {
        sections.forEach { section ->
            section.subsections.forEach { subsection ->
                subsection.layers.forEach { l ->
                    if (l == layer) {
                        return subsection
                    }
                }
            }
        }

        return null
    }

    /**
     * Only the id is compared; the hash is ignored, so a Color with the same id but a different
     * hash still matches.
     */
    fun findSubsectionByColor(color: Color): Subsection? {
        sections.forEach { section ->
            section.subsections.forEach { subsection ->
                subsection.colors.forEach { c ->
                    if (c.id == color.id) {
                        return subsection
                    }
                }
            }
        }

        return null
    }

    /**
     * Only the query is lowercased, not the stored subsection name. A subsection stored as
     * "Clothing" therefore never matches, and an empty array comes back.
     */
    fun getSubsectionLayers(name: String): Array<String> {
        sections.forEach { section ->
            section.subsections.forEach { subsection ->
                if (name.lowercase() == subsection.name) {
                    return subsection.layers
                }
            }
        }

        return arrayOf()
    }

    fun getSubsectionColors(name: String): Array<Color> {
        sections.forEach { section ->
            section.subsections.forEach { subsection ->
                if (name.lowercase() == subsection.name) {
                    return subsection.colors
                }
            }
        }

        return arrayOf()
    }

    override fun toString(): String {
        return originalJSON.toString()
    }

    /**
     * Each getter rescans every section on each access; nothing is cached.
     */
    val backgrounds: Array<String> get() = getSubsectionLayers("background")
    val clothing: Array<String> get() = getSubsectionLayers("clothing")
    val clothingColors: Array<Color> get() = getSubsectionColors("clothing")
    val glasses: Array<String> get() = getSubsectionLayers("glasses")
    val tattoos: Array<String> get() = getSubsectionLayers("tattoos")
    val masks: Array<String> get() = getSubsectionLayers("masks")
    val accessories: Array<String> get() = getSubsectionLayers("accessories")
}
