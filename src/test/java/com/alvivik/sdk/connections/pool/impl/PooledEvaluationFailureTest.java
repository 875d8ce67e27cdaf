/*
 * Drives the failure paths of pooled services without evaluating against any server. Pool
 * exhaustion is forced by borrowing the pool's only connection straight from its pool field, which
 * these tests can reach because they sit in the impl package. A non-blocking pool then refuses at
 * once and a blocking pool refuses after its maximum wait, both with
 * UNABLE_TO_GET_CONNECTION_ERR_MSG. A connection that fails to evaluate gives
 * EVALUATION_EXCEPTION_ERR_MSG and is put back in the pool.
 */
package com.alvivik.sdk.connections.pool.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvivik.sdk.TestServers;
import com.alvivik.sdk.connections.PDPConnectionException;
import com.alvivik.sdk.connections.aps5.soap.Aps5SimpleSoapPDPConnectionProperties;
import com.alvivik.sdk.connections.pool.BuildableConnectionServiceProvider;
import com.alvivik.sdk.connections.pool.api.BuildablePDPConnectionService;
import com.alvivik.sdk.context.DomRequestBuilder;
import com.alvivik.sdk.context.PDPRequestBuilder;

import org.junit.Test;

/**
 * The error paths the pooled services own. Connections are taken out of the pool directly, as a
 * concurrent evaluation would hold them.
 */
public class PooledEvaluationFailureTest {

    private static Aps5SimpleSoapPDPConnectionProperties properties() throws Exception {
        // Making connections needs no server; these tests never reach one.
        return new Aps5SimpleSoapPDPConnectionProperties(TestServers.freeAddress("pdp"), null, null);
    }

    /**
     * Returns the PDPConnectionException that evaluate throws. fail() throws AssertionError when
     * evaluate succeeds, so the final return null is never reached but is needed to compile.
     */
    private static PDPConnectionException evaluateFailing(BuildablePDPConnectionService service, PDPRequestBuilder request) {
        try {
            service.evaluate(request);
        } catch (PDPConnectionException expected) {
            return expected;
        }
        fail("evaluated");
        return null;
    }

    @Test
    public void exhaustedNonBlockingPoolRefusesAtOnce() throws Exception {
        BuildablePDPConnectionServiceImpl service = (BuildablePDPConnectionServiceImpl)
                BuildableConnectionServiceProvider.createBoundedNonBlockingPool(properties(), 1);
        // Borrows the single connection and never returns it, leaving a pool of one with none free
        // for the evaluate below.
        service.pool.borrowObject();

        PDPConnectionException refused = evaluateFailing(service, new DomRequestBuilder());

        assertEquals(AbstractPDPConnectionService.UNABLE_TO_GET_CONNECTION_ERR_MSG, refused.getMessage());
        service.close();
    }

    @Test
    public void exhaustedBlockingPoolRefusesAfterMaxWait() throws Exception {
        BuildablePDPConnectionServiceImpl service = (BuildablePDPConnectionServiceImpl)
                BuildableConnectionServiceProvider.createBoundedBlockingPool(properties(), 1, 300);
        service.pool.borrowObject();
        // The start time is taken after the borrow, so the elapsed time measures only the evaluate
        // call that waits for a connection.
        long start = System.currentTimeMillis();

        PDPConnectionException refused = evaluateFailing(service, new DomRequestBuilder());

        // At least 300 ms must pass, the maximum wait given when the pool was made, before the
        // pool gives up.
        assertTrue(System.currentTimeMillis() - start >= 300);
        assertEquals(AbstractPDPConnectionService.UNABLE_TO_GET_CONNECTION_ERR_MSG, refused.getMessage());
        service.close();
    }

    @Test
    public void failedEvaluationIsWrappedAndItsConnectionReturned() throws Exception {
        BuildablePDPConnectionService service = BuildableConnectionServiceProvider.createBoundedNonBlockingPool(properties(), 1);

        // The simple SOAP connection takes only its own XacmlRequestBuilder.
        PDPConnectionException failed = evaluateFailing(service, new DomRequestBuilder());

        assertEquals(AbstractPDPConnectionService.EVALUATION_EXCEPTION_ERR_MSG, failed.getMessage());
        // The connection's own PDPConnectionException is kept as the cause, under the service's
        // message.
        assertTrue(failed.getCause() instanceof PDPConnectionException);
        // Zero active connections right after the failure shows the connection was returned even
        // though evaluation threw.
        assertEquals(0, service.getNumActive());
        // The only connection is back: the next evaluation gets it, and fails the same way.
        assertEquals(AbstractPDPConnectionService.EVALUATION_EXCEPTION_ERR_MSG, evaluateFailing(service, new DomRequestBuilder()).getMessage());
        service.close();
    }
}
