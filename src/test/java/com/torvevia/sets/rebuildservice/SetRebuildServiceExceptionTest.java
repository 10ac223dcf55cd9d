package com.torvevia.sets.rebuildservice;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.torvevia.sets.rebuildservice.internal.SetRebuildError;

class SetRebuildServiceExceptionTest {

	@Test
	void messageComesFromTheFirstCauseWithText() {
		Exception cause = new Exception("", new Exception("disk full"));
		assertEquals("disk full", new SetRebuildServiceException(cause).getMessage());
		assertEquals("given", new SetRebuildServiceException(cause, "given").getMessage());
		assertEquals("", new SetRebuildServiceException((Throwable) null).getMessage());
	}

	@Test
	void errorConstantFormatsTheBundleMessage() {
		SetRebuildServiceException e = new SetRebuildServiceException(SetRebuildError.PROCESSING_SET_FAILED, null, "Big spenders", "Customers");
		assertTrue(e.getMessage().contains("Big spenders"), e.getMessage());
		assertTrue(e.getMessage().contains("Customers"), e.getMessage());
		assertFalse(e.getMessage().contains("{0}"));
	}
}
