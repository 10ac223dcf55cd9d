package com.torvevia.sets.rebuildservice;

import com.torvevia.sets.rebuildservice.internal.SetRebuildError;
import com.sap.tools.commons.exception.StatusRuntimeException;
import com.sap.tools.commons.status.IStatus;
import com.sap.tools.commons.status.Severity;
import com.sap.tools.commons.status.SimpleStatus;

/**
 * Unchecked, since it extends StatusRuntimeException, so throws clauses that name it are not
 * required.
 */
public class SetRebuildServiceException extends StatusRuntimeException {

    private static final long serialVersionUID = 3560794165137573378L;

    /**
     * A convenience method which extracts a message from the specified message
     * or throwable cause. This method will loop over the specified cause, and
     * the cause of that cause and so on until a non empty message is found.
     * 
     * @param message
     *            The message strings passed in to the constructor, null if not
     *            provided.
     * @param cause
     *            The first cause of this exception, null if not provided.
     * @return The first provided non-empty string piece of text from the
     *         provided message or the provided cause stack. If no text is found
     *         then the empty string is returned.
     */
    private static String getMessage(final String message, final Throwable cause) {
        String str;
        Throwable c;
        // The loop body is empty. It walks the cause chain until some text is non-empty. Example:
        // message null, cause A with message "", A caused by B with message "disk full" gives
        // "disk full".
        for (str = message, c = cause; (str == null || str.length() == 0) && c != null; str = c.getMessage(), c = c
                .getCause()) {
        }
        // Null becomes "" so the status always carries a string.
        return (str == null) ? "" : str;
    }

    /**
     * Initializes this exception with a status created from the given error
     * message object.
     * 
     * @param errorMsg
     *            The enum which represents the error message.
     * @param cause
     *            The cause of this error, can be null.
     * @param params
     *            A list of parameters (String or Objects) that will be used to
     *            format the message defined by errorMsg.
     */
    public SetRebuildServiceException(SetRebuildError errorMsg, Throwable cause,
            Object... params) {

        // errorMsg must be non-null; it formats params into the status message.
        super(errorMsg.createStatus(cause, params));
    }

    /**
     * Constructs an exception instance based on the specified status.
     * 
     * @param status
     *            An IStatus object containing the message.
     */
    public SetRebuildServiceException(IStatus status) {

        super(status);
    }

    /**
     * Constructs an exception instance with the specified message.
     * 
     * @param message
     *            A readable message to be delivered in the
     *            {@link IStatus#getMessage()}.
     */
    public SetRebuildServiceException(String message) {
        // The null is the cause, so this resolves to the (Throwable, String) constructor.
        this(null, message);
    }

    /**
     * Constructs an exception instance with the specified throwable cause.This
     * constructor attempts to extract a message to be used in the exception
     * status by looping over the causes of the provided throwable until the
     * message is found.
     * 
     * @param cause
     *            A throwable reference to be included in the created status
     *            tree.
     */
    public SetRebuildServiceException(Throwable cause) {
        // The message is null, so the text comes from the cause chain.
        this(cause, null);
    }

    /**
     * Constructs an exception instance with the specified throwable cause and
     * optional message. If a message is provided it will take precedence over
     * the first cause which provides a non null/empty message, otherwise the
     * detail message is derived as described in
     * {@linkplain #SetRebuildServiceException(Throwable)}.
     * 
     * @param cause
     *            A throwable reference to be included in the created status
     *            tree.
     * @param message
     *            An optional message to be delivered in the
     *            {@link IStatus#getMessage()}.
     */
    public SetRebuildServiceException(Throwable cause, String message) {
        // Severity is always ERROR whichever constructor is used, except when a prebuilt status is
        // passed in.
        super(new SimpleStatus(Severity.ERROR, cause, getMessage(message, cause)));
    }
}
