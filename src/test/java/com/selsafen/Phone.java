package com.selsafen;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The phone: `mvn test -Dtest=Phone -Dphone.script=FILE -Dphone.proxy=PORT` starts the app, HTTP going through the
 * proxy 127.0.0.1:PORT, and plays the script, a step a line (# comments): type ID TEXT, click ID, longclick ID,
 * menu ID, back, dialog positive|negative, contact NAME NUMBER, pick NAME, wait SECONDS, screen. No script: the first screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	@Test
	public void play() throws Exception {
		String proxy = System.getProperty("phone.proxy"), script = System.getProperty("phone.script");
		if (proxy != null) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", proxy);
			System.setProperty("http.nonProxyHosts", "");
		}
		Device d = Device.start();
		for (String line : script == null ? new String[] { "screen" } : Files.readAllLines(Paths.get(script)).toArray(new String[0])) {
			String[] w = line.trim().split("\\s+", 2);
			String arg = w.length > 1 ? w[1] : "";
			int sp = arg.lastIndexOf(' ');
			if (w[0].isEmpty() || w[0].startsWith("#"))
				continue;
			System.out.println("> " + line.trim());
			switch (w[0]) {
			case "type": d.type(arg.split(" ")[0], arg.substring(arg.split(" ")[0].length()).trim()); break;
			case "click": d.click(arg); break;
			case "longclick": d.longClick(arg); break;
			case "menu": d.menu(arg); break;
			case "back": d.back(); break;
			case "dialog": d.dialog(arg.equals("positive")); break;
			case "contact": d.contact(arg.substring(0, Math.max(sp, 0)).trim(), arg.substring(sp + 1)); break;
			case "pick": d.pick(arg); break;
			case "wait": d.run(Double.parseDouble(arg)); break;
			case "screen": System.out.print(d.screen()); break;
			default: throw new IllegalArgumentException("unknown step: " + line);
			}
		}
	}
}
