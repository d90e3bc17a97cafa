package com.dormezo.reader.yueshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The resource table aapt built must give every resource the value the committed R classes hold. */
public class RConsistencyTest {
	@Test
	public void builtResourcesMatchCommittedR() throws Exception {
		String built = new String(Files.readAllBytes(Paths.get(System.getProperty("aapt.generated.r"))), "UTF-8");
		Pattern type = Pattern.compile("static final class (\\w+)");
		Pattern field = Pattern.compile("static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);");
		String cls = null;
		int checked = 0;
		for (String line : built.split("\n")) {
			Matcher t = type.matcher(line);
			if (t.find()) {
				cls = t.group(1);
				continue;
			}
			Matcher f = field.matcher(line);
			if (!f.find() || "styleable".equals(cls)) continue;
			int committed = Class.forName("com.dormezo.reader.yueshu.R$" + cls).getField(f.group(1)).getInt(null);
			assertEquals(cls + "." + f.group(1), Integer.decode(f.group(2)).intValue(), committed);
			checked++;
		}
		assertTrue(checked > 0);
	}
}
