/*
 * Wraps four kinds of source in one lazy Iterator whose behaviour is chosen by the mode each
 * constructor sets. Modes 0, 2 and 3 walk an existing iterator, using position to drop a prefix,
 * keep a start-to-limit window, or take a leading count. Mode 1 generates each element from a seed
 * action and then a transform of the previous one.
 */
package iterators

import kotlin.jvm.internal.DefaultConstructorMarker as SourceMarker

internal class SourceIterator<T : Any> : Iterator<T>{
    
    constructor(source: NumberSource){
        mode = 2
        this.source = source
        current = source.computedValue.iterator()
    }

    /**
     * Position counts down the items still allowed, so with skip = 3 only the first three items
     * are returned.
     */
    constructor(source: CountedSource, marker:SourceMarker){
        mode = 3
        this.source = source
        position = source.skip
        current = source.items.iterator()
    }

    constructor(source: CountedSource){
        mode = 0
        this.source = source
        current = source.items.iterator()
        position = source.skip
    }


    constructor(source: GeneratorSource){
        mode = 1
        this.source = source
        position = -2 // uninitialized
    }

    private val mode : Int
    private val source : Any
    private var current: Any? = null
    private
    /**
     * In mode 1, -2 means nothing was made yet, -1 means the last element was handed out, 1 means
     * current holds an unread element, and 0 means the sequence ended.
     */
    var position: Int = 0

    /**
     * The first call seeds from action and later calls transform the previous element; a null
     * result leaves position at 0, so the sequence stays ended.
     */
    private fun computeNext() {
        current = if (position == -2) (source as GeneratorSource).action() else (source as GeneratorSource).transform(current!!)
        position = if (current == null) {
            // closed stream
            0
        } else {
            1 // stream is alive
        }
    }

    /**
     * Mode 0 counts position down to zero, while the other branch serves mode 2 and counts up to
     * start, so with start = 2 and limit = 5 the items at indexes 2, 3 and 4 are returned.
     */
    private fun skipElements(){
        when(mode){
            0 -> while (position > 0 && (current as Iterator<*>).hasNext()){
                (current as Iterator<*>).next()
                --position
            }
            else -> while(position < (source as NumberSource).start && (current as Iterator<*>).hasNext()){
                (current as Iterator<*>).next()
                ++position
            }
        }
    }
    override fun hasNext(): Boolean {
        return when(mode){
            0 -> {
                skipElements()
                (current as Iterator<*>).hasNext()
            }
            1 -> {
                if (position < 0) computeNext()
                position == 1
            }
            2 -> {
                skipElements()
                position < (source as NumberSource).limit && (current as Iterator<*>).hasNext()
            }
            else -> position > 0 && (current as Iterator<*>).hasNext()
        }
    }

    override fun next(): T {
        return when(mode){
            0 -> {
                skipElements()
                (current as Iterator<T>).next()
            }
            1 -> {
                if (position < 0) computeNext()
                if (position == 0) throw NoSuchElementException()
                val item = current as T
                position = -1
                item
            }
            2 -> {
                skipElements()
                if(position >= (source as NumberSource).limit) throw NoSuchElementException()
                ++position
                (current as Iterator<T>).next()
            }
            else -> {
                if(position == 0) throw NoSuchElementException()
                --position
                (current as Iterator<T>).next()
            }
        }
    }
}
