package iterators

/*
 * The sources SourceIterator reads. They stand for the stdlib's internal kotlin.sequences classes
 * (SubSequence, DropSequence/TakeSequence, GeneratorSequence), whose fields are private there.
 */
internal class NumberSource(val computedValue: Sequence<*>, val start: Int, val limit: Int)

internal class CountedSource(val items: Sequence<*>, val skip: Int)

/**
 * action gives the first value and transform the next one from the previous, as GeneratorSequence
 * does.
 */
internal class GeneratorSource(val action: () -> Any?, val transform: (Any) -> Any?)
