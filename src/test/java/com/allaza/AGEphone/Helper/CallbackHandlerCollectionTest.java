package com.allaza.AGEphone.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CallbackHandlerCollectionTest {

    /** Records each call; listeners named in the sets ask to be removed or to stop the pass. */
    private static class Recorder implements CallbackHandlerCollection.BasicChangeCallbackUser<String> {
        final List<String> called = new ArrayList<>();
        final Set<String> remove = new HashSet<>();
        final Set<String> stop = new HashSet<>();

        @Override
        public void informListener(String listener, ReturnParameters.BooleanReturnParameter breakLoop,
                                   ReturnParameters.BooleanReturnParameter removeCallback) {
            called.add(listener);
            if (remove.contains(listener)) {
                removeCallback.setToTrue();
            }
            if (stop.contains(listener)) {
                breakLoop.setToTrue();
            }
        }
    }

    @Test
    public void aListenerCanRemoveItselfOrStopThePassThroughItsReturnParameters() {
        Recorder recorder = new Recorder();
        CallbackHandlerCollection.BasicChangeCallbackHandler<String> handler =
                new CallbackHandlerCollection.BasicChangeCallbackHandler<>(recorder);
        handler.addListener("A");
        handler.addListener("B");
        handler.addListener("C");

        // B drops its registration while being called; C, behind it, is still called
        recorder.remove.add("B");
        assertTrue(handler.informListeners());
        assertEquals(List.of("A", "B", "C"), recorder.called);
        assertEquals(2, handler.size());

        // A stops the pass: C is not called, and the pass reports the break
        recorder.called.clear();
        recorder.stop.add("A");
        assertFalse(handler.informListeners());
        assertEquals(List.of("A"), recorder.called);
    }
}
