package com.gallazo.hula.example;

import com.gallazo.hula.common.adapters.GenericServiceAdapterFactory;
import com.gallazo.hula.common.adapters.IServiceAdapter;
import com.gallazo.hula.common.adapters.messages.EnvelopeFactory;
import com.gallazo.hula.common.messages.IEnvelope;
import com.gallazo.hula.stubs.FrameworkServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Sends a message file through the adapter of clientadapter.xml named by the first argument,
 * to the stand-in framework server, and prints the reply.
 *
 * Usage: SendMessage http|jms|ejb message.xml
 */
public class SendMessage {

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("Usage: SendMessage http|jms|ejb message.xml");
			System.exit(2);
		}
		int status = 0;
		FrameworkServer.start();
		try {
			IServiceAdapter adapter = GenericServiceAdapterFactory.createServiceAdapter(args[0]);
			EnvelopeFactory factory = EnvelopeFactory.getInstance();
			String message = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
			IEnvelope reply = adapter.performRequest(factory.parseEnvelope(message));
			System.out.println(factory.formatEnvelope(reply));
		} catch (Exception e) {
			System.err.println("Request failed: " + e);
			status = 1;
		} finally {
			FrameworkServer.stop();
		}
		// The broker and the HTTP client leave threads behind; end them with the program.
		System.exit(status);
	}
}
