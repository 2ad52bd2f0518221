/*
 * Flattens an editor response into two shared lookup tables: color id to color value, and
 * subsection name to its layer ids. Each setData overload clears both maps before refilling them,
 * so the tables hold only the latest response. A reader running between the clear and the refill
 * can see them partly filled.
 */
package io.ellato.sdk.api

import io.ellato.sdk.data.EditorResponse
import io.ellato.sdk.data.editor.SFEditor
import java.util.concurrent.ConcurrentHashMap

object EllaToData {

    val colors = ConcurrentHashMap<Int, Int>()
    val layers = ConcurrentHashMap<String, IntArray>()

    fun setData(response: EditorResponse) {
        colors.clear()
        layers.clear()

        response.sections.forEach { section ->
            section.subsections.forEach { subsection ->
                subsection.colors.forEach { data ->
                    colors[data.id] = data.hash
                }

                layers[subsection.name] = parseLayers(subsection.layers)
            }
        }
    }

    fun getSectionNameByLayer(layer: String) {

    }

    fun setData(response: SFEditor) {
        colors.clear()
        layers.clear()

        (response.sections.man + response.sections.woman).forEach { section ->
            section.subsections.forEach { subsection ->
                subsection.colors.forEach { data ->
                    colors[data.id.toInt()] = data.color
                }

                // Man sections are iterated before woman sections, so a subsection name present in
                // both keeps the woman entry.
                layers[subsection.name] = parseLayers(subsection.layers)
            }
        }
    }

    /**
     * Each string holds comma-separated ids, and all of them are concatenated in order, e.g.
     * ["1,2","3"] gives [1,2,3].
     */
    private fun parseLayers(layers: Array<String>): IntArray {
        val output = mutableListOf<Int>()

        layers.forEach {
            output.addAll(parseLayer(it).toList())
        }

        return output.toIntArray()
    }

    private fun parseLayer(layer: String): IntArray {
        return layer.split(",").map {
            // toInt throws on an empty or non-numeric piece, such as a trailing comma or a space,
            // which aborts setData with the maps partly filled.
            it.toInt()
        }.toIntArray()
    }
}
