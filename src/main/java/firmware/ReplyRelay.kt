package firmware

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/** The board's replies as they are read: a hot stream that replays nothing to late subscribers. */
class ReplyRelay {
    /**
     * toSerialized lets set and reset be called from several threads.
     */
    @Volatile
    private var subject: Subject<ByteArray> = PublishSubject.create<ByteArray>().toSerialized()

    val responses: Observable<ByteArray> get() = subject

    /**
     * Bytes set while nobody subscribes are lost, since nothing is replayed.
     */
    fun set(bytes: ByteArray) = subject.onNext(bytes)

    /** Ends the current stream; later subscribers get a new one. */
    fun reset() {
        val old = subject
        subject = PublishSubject.create<ByteArray>().toSerialized()
        // The old stream completes only after the new one is in place, so a subscriber that
        // resubscribes on completion gets the new stream.
        old.onComplete()
    }
}
