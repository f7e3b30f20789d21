/*
 * Names of the outgoing commands; each is printed by name as a message's first line.
 */
package nl.ralnotia.vle.rtsm.impl.connector.scommand;

public enum Commands {
	GET_PARAMETER,
	SET_PARAMETER,
	CONNECT,
	RUN,
	RESOLVE_INPUT_PORT,
	VNCCONNECT
}
