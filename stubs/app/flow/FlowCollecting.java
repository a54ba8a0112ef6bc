// Stand-in for kotlinx.coroutines' Flow.collect(action) (FlowKt.collect with an action, hidden
// there): collects the flow with a collector that calls action for each value.
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;

final class FlowCollecting {
    @SuppressWarnings("unchecked")
    static <T> Object collectWith(Flow<? extends T> flow,
            Function2<? super T, ? super Continuation<? super Unit>, ? extends Object> action,
            Continuation<? super Unit> continuation) {
        return ((Flow<T>) flow).collect(action::invoke, continuation);
    }
}
