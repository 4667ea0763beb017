// Stand-in for the hotel emulator that loads this plug-in: the base of the classes of client headers.
package com.eu.habbo.messages.incoming;

public class Incoming {
}
