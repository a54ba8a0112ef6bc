// Stand-in for the default-argument form of kotlinx.coroutines' Flow.buffer (FlowKt.buffer$default,
// synthetic there): bit 1 of mask takes the default capacity, bit 2 the default overflow policy.
package app.flow;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

final class FlowBuffering {
    static Flow buffer$default(Flow flow, int capacity, BufferOverflow onBufferOverflow, int mask, Object handler) {
        if ((mask & 1) != 0) capacity = Channel.BUFFERED;
        if ((mask & 2) != 0) onBufferOverflow = BufferOverflow.SUSPEND;
        return FlowKt.buffer(flow, capacity, onBufferOverflow);
    }
}
