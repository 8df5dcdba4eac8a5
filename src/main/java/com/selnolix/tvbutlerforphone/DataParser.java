/*
 * Contract that parses a stream into objects and serializes them back.
 */
package com.selnolix.tvbutlerforphone;

import java.io.InputStream;
import java.util.List;

public interface DataParser {
	public List<Object> parse(InputStream is)  throws Exception;
	public String serialize(List<Object> infos) throws Exception;
}
