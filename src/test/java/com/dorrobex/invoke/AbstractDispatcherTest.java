/*
 * Checks that AbstractDispatcher routes each generic Dispatcher call to the matching typed method.
 * EchoDispatcher returns fixed objects, or lists naming the method and its arguments. It also
 * records handle, resolve and put calls in last, so every assertion shows which typed method ran
 * and with which arguments.
 */
package com.dorrobex.invoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dorrobex.core.BaseRequest;
import com.dorrobex.core.dispatch.api.Dispatcher;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AbstractDispatcherTest {

    /**
     * Answers each typed call with its name and arguments.
     */
    static class EchoDispatcher extends AbstractDispatcher {
        /**
         * Fixed instances, so assertSame proves handle and resolve return the typed method's
         * result unchanged.
         */
        final Response response = new Response();
        final Result result = new Result();
        /**
         * Null until a handle, resolve or put call; each such call overwrites it.
         */
        List<Object> last;

        @Override
        public Response handleRequest(Request request) {
            last = Arrays.<Object>asList("handle", request);
            return response;
        }

        @Override
        public Object getItemAt(int ix, Request request) {
            return Arrays.asList("itemAt", ix, request);
        }

        @Override
        public Object getItemAt(String name, String key, Request request) {
            return Arrays.asList("itemAt", name, key, request);
        }

        @Override
        public Result resolveRequest(Request request) {
            last = Arrays.<Object>asList("resolve", request);
            return result;
        }

        @Override
        public Object loadItem(int ix) {
            return Arrays.asList("load", ix);
        }

        @Override
        public Object loadNamedItem(String name) {
            return Arrays.asList("load", name);
        }

        @Override
        public Object computeValue(String name, String key) {
            return Arrays.asList("compute", name, key);
        }

        @Override
        public void putValue(String name, String key) {
            last = Arrays.<Object>asList("put", name, key);
        }
    }

    @Test
    public void interfaceCallsReachTheTypedMethods() {
        EchoDispatcher echo = new EchoDispatcher();
        Dispatcher dispatcher = echo;
        Request request = new Request();
        assertSame(echo.response, dispatcher.handle(request));
        assertEquals(Arrays.asList("handle", request), echo.last);
        assertSame(echo.result, dispatcher.resolve(request));
        assertEquals(Arrays.asList("resolve", request), echo.last);
        // The getItem overloads split by arity and argument types: (int) goes to loadItem, (int,
        // Request) to getItemAt, (String) to loadNamedItem, (String, String) to computeValue, and
        // (String, String, Request) to the other getItemAt.
        assertEquals(Arrays.asList("load", 2), dispatcher.getItem(2));
        assertEquals(Arrays.asList("itemAt", 2, request), dispatcher.getItem(2, request));
        assertEquals(Arrays.asList("load", "a"), dispatcher.getItem("a"));
        assertEquals(Arrays.asList("compute", "a", "b"), dispatcher.getItem("a", "b"));
        assertEquals(Arrays.asList("itemAt", "a", "b", request), dispatcher.getItem("a", "b", request));
        dispatcher.putItem("a", "b");
        assertEquals(Arrays.asList("put", "a", "b"), echo.last);
    }

    /**
     * handle accepts any BaseRequest, but one that is not a Request fails the cast with
     * ClassCastException instead of reaching handleRequest.
     */
    @Test(expected = ClassCastException.class)
    public void baseRequestThatIsNoRequestIsRefused() {
        new EchoDispatcher().handle(new BaseRequest());
    }
}
