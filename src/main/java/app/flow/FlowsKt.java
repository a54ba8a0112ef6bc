/*
 * Gathers static Java-callable wrappers for kotlinx.coroutines flow operators, each passing its
 * arguments unchanged to one library call and returning that call's result. No state is kept, so
 * calls may be made in any order. The suspending ones take a Continuation as the last parameter
 * and may return the coroutine suspension marker instead of a value. Two of them forward to
 * FlowBuffering and FlowCollecting rather than FlowKt.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.SharingStarted;
import kotlinx.coroutines.flow.StateFlow;

public final class FlowsKt {
    /**
     * Wraps the mutable flow in a read-only view, so holders of the result can collect from it but
     * cannot emit.
     */
    public static final <T> SharedFlow<T> asSharedFlow(MutableSharedFlow<T> sharedFlow) {
        return FlowKt.asSharedFlow(sharedFlow);
    }

    public static final <T> StateFlow<T> asStateFlow(MutableStateFlow<T> stateFlow) {
        return FlowKt.asStateFlow(stateFlow);
    }

    /**
     * capacity and onBufferOverflow set what happens when the collector falls behind; for example,
     * DROP_OLDEST discards the oldest queued value.
     */
    public static final <T> Flow<T> buffer(Flow<? extends T> flow, int capacity, BufferOverflow onBufferOverflow) {
        return FlowKt.buffer(flow, capacity, onBufferOverflow);
    }

    /**
     * Hands all five arguments, including the mask and handler, to FlowBuffering unchanged.
     */
    public static Flow buffer$default(Flow flow, int capacity, BufferOverflow onBufferOverflow, int mask, Object handler) {
        return FlowBuffering.buffer$default(flow, capacity, onBufferOverflow, mask, handler);
    }

    public static final <T> Flow<T> callbackFlow(
            Function2<? super ProducerScope<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        return FlowKt.callbackFlow(block);
    }

    public static final <T> Flow<T> channelFlow(
            Function2<? super ProducerScope<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        return FlowKt.channelFlow(block);
    }

    /**
     * Collects the flow to completion and discards every value, returning only when the flow ends.
     */
    public static final Object consumeAsFlow(Flow<?> flow, Continuation<? super Unit> continuation) {
        return FlowKt.collect(flow, continuation);
    }

    public static final <T> Object collectWith(Flow<? extends T> flow,
            Function2<? super T, ? super Continuation<? super Unit>, ? extends Object> action,
            Continuation<? super Unit> continuation) {
        return FlowCollecting.collectWith(flow, action, continuation);
    }

    /**
     * Drops only consecutive repeats: 1, 1, 2, 1 becomes 1, 2, 1.
     */
    public static final <T> Flow<T> distinctUntilChanged(Flow<? extends T> flow) {
        return FlowKt.distinctUntilChanged(flow);
    }

    public static final <T> Flow<T> filter(Flow<? extends T> flow,
            Function2<? super T, ? super Continuation<? super Boolean>, ? extends Object> predicate) {
        return FlowKt.filter(flow, predicate);
    }

    public static final <T> Object emitAll(FlowCollector<? super T> collector, ReceiveChannel<? extends T> channel,
            Continuation<? super Unit> continuation) {
        return FlowKt.emitAll(collector, channel, continuation);
    }

    /**
     * Calls ensureActive, which throws CancellationException if the collecting coroutine has been
     * cancelled and otherwise returns at once.
     */
    public static final void closeChannel(FlowCollector<?> collector) {
        FlowKt.ensureActive(collector);
    }

    /**
     * Suspends until the first value that matches the predicate and returns it; FlowKt.first
     * throws NoSuchElementException if the flow ends with no match.
     */
    public static final <T> Object findFirst(Flow<? extends T> flow,
            Function2<? super T, ? super Continuation<? super Boolean>, ? extends Object> predicate,
            Continuation<? super T> continuation) {
        return FlowKt.first(flow, predicate, continuation);
    }

    public static final <T> Flow<T> flowOf(T value) {
        return FlowKt.flowOf(value);
    }

    public static final <T, R> Flow<R> mapFlow(Flow<? extends T> flow,
            Function2<? super T, ? super Continuation<? super R>, ? extends Object> transform) {
        return FlowKt.map(flow, transform);
    }

    /**
     * The initial value lets the StateFlow answer before the upstream emits; started decides when
     * collection begins inside scope.
     */
    public static final <T> StateFlow<T> stateIn(Flow<? extends T> flow, CoroutineScope scope, SharingStarted started,
            T initialValue) {
        return FlowKt.stateIn(flow, scope, started, initialValue);
    }

    public static final <T, R> Flow<R> transformWith(Flow<? extends T> flow,
            Function3<? super FlowCollector<? super R>, ? super T, ? super Continuation<? super Unit>, ? extends Object> transform) {
        return FlowKt.transform(flow, transform);
    }
}
