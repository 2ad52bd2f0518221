/*
 * Runs JavaScript snippets one at a time through the supplied evaluator. push queues a script and
 * starts it only when nothing is ahead of it, and each evaluation's callback drops the head and
 * starts the next script. A script that is started before the page has loaded is parked until
 * ready() replays it.
 */
package io.ellato.sdk.render.webview.js

import android.webkit.ValueCallback

import java.util.LinkedList
import java.util.Queue

internal open class JSExecutor(
    private val isPageLoaded: () -> Boolean,
    private val evaluateJavascript: (script: String, callback: ValueCallback<String>?) -> Unit
) {
    private val renderQueue: Queue<String> = LinkedList()
    private val jsExecuteQueue: Queue<String> = LinkedList()

    fun push(script: String) {
        renderQueue += script
        // Only a script that lands in an empty queue starts at once; later ones wait for next().
        if (renderQueue.size == 1) run(script)
    }

    fun remove(script: String) {
        val head = renderQueue.peek() == script
        // A head that is being evaluated stays until next() drops it; one that never ran hands
        // its turn to the next script.
        val running = head && script !in jsExecuteQueue
        if (!running) renderQueue -= script
        jsExecuteQueue -= script
        if (head && !running && renderQueue.isNotEmpty()) run(renderQueue.element())
    }

    fun ready() {
        while (jsExecuteQueue.isNotEmpty()) run(jsExecuteQueue.poll() ?: continue)
    }

    private fun run(script: String) {
        if (isPageLoaded()) {
            evaluateJavascript(script) { next() }
        } else {
            jsExecuteQueue += script
        }
    }

    private fun next() {
        renderQueue.poll()
        if (renderQueue.isNotEmpty()) run(renderQueue.element())
    }
}
