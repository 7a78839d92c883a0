/*
 * Exercises the static helpers of Email, Initials and Phone and the crash handler
 * CustomExceptionHandler under Robolectric, which supplies the Android Build fields and log
 * capture those calls touch. Only the two Email constants are shared, and the exception test
 * restores the JVM-wide default handler it replaces.
 */
package com.lorsatec.groupemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorsatec.groupemail.core.Email;
import com.lorsatec.utils.CustomExceptionHandler;
import com.lorsatec.utils.Initials;
import com.lorsatec.utils.Phone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

/** The utility calls. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	private static final Email ALICE = new Email("Alice", "2", "alice@work.example");
	/**
	 * The mixed case in this address lets the filter checks show that matching ignores case.
	 */
	private static final Email BOB = new Email("Bob", "1", "Bob@Home.example");

	@Test
	public void emailNamesFilterDeduplicateAndContains() {
		// Outer spaces are trimmed and only the last word moves to the front, so three words
		// become "Lee, Ann Marie".
		assertEquals("Lee, Ann Marie", Email.getLastNameFirst(" Ann Marie Lee "));
		assertEquals("Cher", Email.getLastNameFirst("Cher"));
		assertNull(Email.getLastNameFirst(null));

		Email noAddress = new Email("Nobody", "9", null);
		ArrayList<Email> emails = new ArrayList<Email>(Arrays.asList(ALICE, BOB, noAddress));
		// The entry with a null address is left out rather than failing, and an empty filter
		// returns the same list object, not a copy.
		assertEquals(Arrays.asList(BOB), Email.filterEmails(emails, "home"));
		assertEquals(Arrays.asList(ALICE, BOB), Email.filterEmails(emails, "EXAMPLE"));
		assertSame(emails, Email.filterEmails(emails, ""));

		Email aliceAgain = new Email("Alice", "7", "alice@work.example");
		ArrayList<Email> twice = new ArrayList<Email>(Arrays.asList(BOB, ALICE, BOB, aliceAgain));
		// aliceAgain differs from ALICE only in its id and is still dropped, so the id plays no
		// part; the first occurrence is the one kept, in first-seen order.
		List<Email> once = Email.removeDuplicatesWithOrder(twice);
		assertEquals(Arrays.asList(BOB, ALICE), once);
		assertSame(ALICE, once.get(1));

		HashSet<Email> chosen = new HashSet<Email>(Arrays.asList(ALICE, noAddress));
		// The id is ignored but the name is not, and an entry with a null address is not found
		// even though that very object is in the set.
		assertTrue(Email.contains(chosen, aliceAgain));
		assertFalse(Email.contains(chosen, new Email("Alicia", "2", "alice@work.example")));
		assertFalse(Email.contains(chosen, noAddress));
	}

	@Test
	public void initialsTakeEachWordsFirstLetterOrDigit() {
		// Case is kept, and a word led by a bracket still gives its first letter, while a word led
		// by a hyphen gives nothing; input with no usable word comes back trimmed.
		assertEquals("MJMS", Initials.getInitials("Mary Jo (MJ) Smith"));
		assertEquals("j2", Initials.getInitials(" john 2nd -x"));
		assertEquals("-- ++", Initials.getInitials(" -- ++ "));
		assertEquals("", Initials.getInitials(null));
	}

	@Test
	public void phoneChecks() {
		// ShadowBuild sets Build.MODEL for this run, so the emulator check can be driven both
		// ways.
		ShadowBuild.setModel("Android SDK built for x86 emulator");
		assertTrue(Phone.isEmulator());
		ShadowBuild.setModel("Pixel 8");
		assertFalse(Phone.isEmulator());
		assertTrue(Phone.isMyPhone("F5D6FDC47E84BB26BBC502EB3E1F5739"));
		assertFalse(Phone.isMyPhone("0000"));
		// A lone plus has no digits and fails; dialable numbers may mix digits with *, # and +,
		// but a space fails.
		assertTrue(Phone.isValidSMSNumber("+15551234567"));
		assertFalse(Phone.isValidSMSNumber("+"));
		assertTrue(Phone.isDialableNumber("*123#+4"));
		assertFalse(Phone.isDialableNumber("555 1234"));
	}

	@Test
	public void exceptionHandlerLogsThenHandsOn() {
		// The default handler is process-wide, so it is saved here and put back in finally to keep
		// it from leaking into later tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		try {
			RuntimeException crash = new RuntimeException("crash");
			// The handler is built after the recording handler is installed, so the crash reaches
			// the list whether it reads the default at construction or at the call.
			new CustomExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(Arrays.asList(crash), handedOn);
			assertTrue(ShadowLog.getLogsForTag("CustomExceptionHandler").stream().anyMatch(l -> l.throwable == crash));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
