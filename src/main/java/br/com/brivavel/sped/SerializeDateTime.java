/*
 * A Jackson serializer that writes a Date as local date and time with milliseconds and no zone
 * offset, using the JVM default time zone.
 */
package br.com.brivavel.sped;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Escreve a data no mesmo formato que DeserializerDateTime le, e.g. "2019-06-07T14:30:00.123".
 */
public class SerializeDateTime extends StdSerializer<Date> {

	private static final long serialVersionUID = 1L;

	public SerializeDateTime() {
		this(null);
	}

	public SerializeDateTime(Class<Date> t) {
		super(t);
	}

	@Override
	public void serialize(Date value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		// A new SimpleDateFormat is made per call, because that class is not thread-safe and one
		// serializer instance can serve many threads.
		gen.writeString(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(value));
	}
}
