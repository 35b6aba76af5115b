/*
 * Pull interface; PluginHost answers next() with its latest accepted value.
 */
package plugin

/** A source of values, read one at a time. */
interface FrameSource {
    fun next(): Any?
}
