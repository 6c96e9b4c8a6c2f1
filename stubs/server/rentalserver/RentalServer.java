/*
 * Stand-in for the rental company's XML server, written for this app's tests and runs. It answers the
 * URLs of res/values/urls.xml on loopback from the small data set in stubs/server/data (tab-separated
 * text files and placeholder images) and the request: lists, cars priced for the asked dates and
 * currency, users, drivers, bookings found again by their ids, and a card payment that is declined
 * unless a test calls setPaymentApproved(true).
 * Alone, from the project root: java stubs/server/rentalserver/RentalServer.java [port] [dataDir]
 * (defaults 8089 and stubs/server/data). Tests: RentalServer.start(8089, "stubs/server/data"), stop().
 */
package rentalserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class RentalServer {

	private static volatile boolean paymentApproved = false;

	private final ServerSocket socket;
	private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r);
		t.setDaemon(true);
		return t;
	});
	private final String base;
	private final Path dir;
	private final Map<String, String[]> countries, driverCountries, currencies, names, suppliers, cars, locations;
	private final Map<String, Rate> rates = new HashMap<>();
	private final Map<String, String[]> users = new HashMap<>();
	private final Map<String, String[]> drivers = new HashMap<>();
	private final Map<String, Booking> bookings = new HashMap<>();
	private final Random random = new Random();
	private int serial = 5000;

	private static class Rate {
		String id, ts, request, lang;
		String[] car, supplier, pickup, dropoff, currency;
		LocalDateTime from, to;
		int days, age;
		double amount, ccCharge, insuranceDaily, insuranceTotal;
	}

	private static class Booking {
		String id, check, reservation, flight, confirmation, supplierReference;
		String[] user, driver;
		Rate rate;
		boolean insurance;
	}

	private static class Answer {
		final int status;
		final String type;
		final byte[] body;

		Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	public static RentalServer start(int port, String dataDir) {
		try {
			return new RentalServer(port, dataDir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void setPaymentApproved(boolean approved) {
		paymentApproved = approved;
	}

	public static void main(String[] args) throws InterruptedException {
		RentalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : "stubs/server/data");
		System.out.println("Rental server stand-in on " + server.base + ", data in " + server.dir);
		Thread.currentThread().join();
	}

	private RentalServer(int port, String dataDir) throws IOException {
		dir = Path.of(dataDir);
		countries = read("countries.tsv");
		driverCountries = read("driver_countries.tsv");
		currencies = read("currencies.tsv");
		names = read("names.tsv");
		suppliers = read("suppliers.tsv");
		cars = read("cars.tsv");
		locations = read("locations.tsv");
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		base = "http://localhost:" + socket.getLocalPort();
		Thread acceptor = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket client = socket.accept();
					pool.execute(() -> serve(client));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "RentalServer");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		pool.shutdownNow();
	}

	private Map<String, String[]> read(String file) throws IOException {
		Map<String, String[]> rows = new LinkedHashMap<>();
		for (String line : Files.readAllLines(dir.resolve(file), UTF_8))
			if (!line.isBlank() && !line.startsWith("#")) {
				String[] row = line.split("\t", -1);
				rows.put(row[0], row);
			}
		return rows;
	}

	// HTTP: the target runs up to the request line's last space, so an unencoded space arrives whole.
	private void serve(Socket client) {
		try (client) {
			client.setSoTimeout(10000);
			InputStream in = new BufferedInputStream(client.getInputStream());
			String line = readLine(in);
			for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in))
				;
			int first = line == null ? -1 : line.indexOf(' '), last = line == null ? -1 : line.lastIndexOf(' ');
			Answer answer;
			if (first < 0 || last <= first) {
				answer = page(400, "Bad request", "<p>Bad request</p>");
			} else {
				String target = line.substring(first + 1, last);
				int mark = target.indexOf('?');
				Map<String, String> query = new HashMap<>();
				if (mark >= 0)
					for (String pair : target.substring(mark + 1).split("&")) {
						int eq = pair.indexOf('=');
						query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
					}
				answer = answer(decode(mark < 0 ? target : target.substring(0, mark)), query);
			}
			OutputStream out = client.getOutputStream();
			out.write(("HTTP/1.1 " + answer.status + (answer.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + answer.type
					+ "\r\nContent-Length: " + answer.body.length + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
			if (line != null && !line.startsWith("HEAD "))
				out.write(answer.body);
			out.flush();
		} catch (IOException e) {
			// the client went away
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				line.write(c);
		return c == -1 && line.size() == 0 ? null : line.toString(UTF_8);
	}

	// %xx only; a '+' stays a '+'.
	private static String decode(String s) {
		byte[] in = s.getBytes(UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; i++) {
			if (in[i] == '%' && i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0) {
				out.write(Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16));
				i += 2;
			} else {
				out.write(in[i]);
			}
		}
		return out.toString(UTF_8);
	}

	private synchronized Answer answer(String path, Map<String, String> q) {
		boolean it = "IT".equalsIgnoreCase(q.get("lang")) || (q.get("lang") == null && "2".equals(q.get("site")));
		try {
			switch (path) {
				case "/countries.xml":
					return xml("countries", countries(countries, "country", "countryname", "countryISO2Code", it));
				case "/driver_countries.xml":
					return xml("driverCountries", countries(driverCountries, "driverCountry", "CountryName", "ISO2Code", it));
				case "/currencies.xml":
					StringBuilder list = new StringBuilder();
					for (String[] c : currencies.values())
						list.append("<currency>").append(el("id", c[0])).append(el("name", c[it ? 2 : 1])).append("</currency>");
					return xml("currencies", list.toString());
				case "/withdrawals.xml":
					String[] country = need(countries, q.get("country"), "Unknown country");
					List<String[]> places = new ArrayList<>();
					for (String[] l : locations.values())
						if (l[1].equals(country[0]))
							places.add(l);
					return xml("withdrawals", locations(places, it));
				case "/deliveries.xml":
					String[] pickup = pickup(q);
					List<String[]> returns = new ArrayList<>();
					for (String id : pickup[8].split(","))
						returns.add(locations.get(id));
					return xml("deliveries", locations(returns, it));
				case "/cars.xml":
					return xml("rates", cars(q, it));
				case "/create_user.xml":
					return xml("user", el("UserID", user(q)));
				case "/create_driver.xml":
					return xml("driver", el("DriverID", driver(q)));
				case "/booking.xml":
					return xml("booking", booking(q));
				case "/payment.xml":
					return xml("payment", payment(q));
				case "/payment.html":
					return paymentPage(q);
				case "/terms.html":
					return termsPage(need(rates, q.get("rate"), "Unknown rate"));
				case "/voucher.html":
					return voucherPage(booking(q.get("booking"), q.get("check")), it);
			}
			if (path.startsWith("/img/") && path.endsWith(".png") && !path.contains("..")) {
				Path image = dir.resolve("img").resolve(path.substring(5));
				if (Files.isRegularFile(image))
					return new Answer(200, "image/png", Files.readAllBytes(image));
			}
			if (path.startsWith("/insurance/") && path.endsWith(".pdf"))
				return insurancePdf(need(rates, path.substring(11, path.length() - 4), "Unknown rate"));
			return page(404, "Not found", "<p>Not found: " + x(path) + "</p>");
		} catch (RuntimeException | IOException e) {
			String message = e instanceof IllegalArgumentException && e.getMessage() != null ? e.getMessage() : "Bad request: " + e;
			if (path.endsWith(".xml"))
				return xml("response", el("error", message));
			return page(404, "Not found", "<p>" + x(message) + "</p>");
		}
	}

	private String countries(Map<String, String[]> list, String tag, String name, String iso, boolean it) {
		StringBuilder b = new StringBuilder();
		for (String[] c : list.values())
			b.append('<').append(tag).append('>').append(el("countryID", c[0])).append(el(name, c[it ? 3 : 2])).append(el(iso, c[1]))
					.append(el("countryOriginalName", c[4])).append("</").append(tag).append('>');
		return b.toString();
	}

	private String locations(List<String[]> list, boolean it) {
		StringBuilder b = new StringBuilder("<locations>");
		for (String[] l : list)
			b.append("<location>").append(el("locationID", l[0])).append(el("locationName", l[it ? 3 : 2])).append(el("comune", l[4]))
					.append(el("Latitudine", l[5])).append(el("Longitudine", l[6])).append("</location>");
		return b.append("</locations>").toString();
	}

	private String[] pickup(Map<String, String> q) {
		String[] country = need(countries, q.get("country"), "Unknown country");
		String[] pickup = need(locations, q.get("pickup"), "Unknown pick-up location");
		if (!pickup[1].equals(country[0]))
			throw new IllegalArgumentException("The pick-up location is not in that country");
		return pickup;
	}

	private String cars(Map<String, String> q, boolean it) {
		String[] pickup = pickup(q);
		if (!Arrays.asList(pickup[8].split(",")).contains(q.get("dropoff")))
			throw new IllegalArgumentException("That return location is not offered for this pick-up");
		String[] currency = need(currencies, q.get("currency"), "Unknown currency");
		if (find(driverCountries, 1, q.get("driverCountry")) == null)
			throw new IllegalArgumentException("Unknown driver country");
		LocalDateTime from = dateTime(q.get("from"), q.get("fromTime")), to = dateTime(q.get("to"), q.get("toTime"));
		long minutes = Duration.between(from, to).toMinutes();
		int age = Integer.parseInt(q.get("age"));
		if (minutes <= 0)
			throw new IllegalArgumentException("The return must come after the pick-up");
		if (age < 18)
			throw new IllegalArgumentException("The driver must be at least 18");
		String[] dropoff = locations.get(q.get("dropoff"));
		boolean outOfHour = !open(pickup, from.toLocalTime()) || !open(dropoff, to.toLocalTime());
		String ts = String.valueOf(System.currentTimeMillis()), search = String.valueOf(++serial);
		double perEuro = Double.parseDouble(currency[3]);
		StringBuilder b = new StringBuilder();
		for (String typeID : pickup[9].split(",")) {
			String[] car = cars.get(typeID), supplier = suppliers.get(car[11]);
			if (age < Integer.parseInt(supplier[6]))
				continue;
			Rate r = new Rate();
			r.car = car;
			r.supplier = supplier;
			r.id = String.valueOf(++serial);
			r.ts = ts;
			r.request = "Q" + search + "T" + typeID;
			r.lang = it ? "IT" : q.get("lang");
			r.pickup = pickup;
			r.dropoff = dropoff;
			r.currency = currency;
			r.from = from;
			r.to = to;
			r.age = age;
			r.days = (int) ((minutes + 1439) / 1440);
			double daily = Double.parseDouble(r.car[10]) + (age < 25 ? Double.parseDouble(r.supplier[4]) : 0);
			r.amount = round(daily * r.days * perEuro);
			r.ccCharge = round(r.amount * Double.parseDouble(r.supplier[3]) / 100);
			r.insuranceDaily = round(Double.parseDouble(r.car[17]) * perEuro);
			r.insuranceTotal = round(r.insuranceDaily * r.days);
			rates.put(r.id, r);
			String[] c = r.car;
			boolean unlimited = c[9].equals("0");
			b.append("<rate>").append(el("available", c[13])).append(el("typeID", c[0])).append(el("typeName", c[it ? 2 : 1]))
					.append(el("automatic", "" + c[7].equals("1"))).append(el("ac", "" + c[8].equals("1"))).append(el("vehicle", c[3]))
					.append(el("adults", c[4])).append(el("childrens", c[5])).append(el("luggages", c[6]))
					.append(el("photo", base + "/img/" + c[18])).append(el("supplierLogo", base + "/img/" + r.supplier[5]))
					.append(el("outOfHour", "" + outOfHour)).append(el("unlimitedMileage", "" + unlimited)).append(el("kmDay", c[9]))
					.append(el("currency", currency[0])).append(el("amount", money(r.amount))).append(el("CCCharge", money(r.ccCharge)))
					.append(el("rateID", r.id)).append(el("rateTS", r.ts)).append(el("requestID", r.request))
					.append(el("bookUrl", base + "/booking.xml?rate=" + r.id + "&rateTS=" + r.ts + "&request=" + r.request))
					.append(el("xmlUrl", base + "/cars.xml?" + query(q))).append(el("termsUrl", base + "/terms.html?rate=" + r.id))
					.append(el("bookingEngine", c[12])).append(el("VALStatusID", c[15])).append(el("VALStatusName", name("val." + c[15], it)))
					.append(el("locationTypeID", c[14])).append(el("locationTypeName", name("loc." + c[14], it))).append("<typeGroups>");
			for (String group : c[16].split(","))
				b.append("<typeGroup>").append(el("ID", group)).append(el("Name", name("group." + group, it))).append("</typeGroup>");
			b.append("</typeGroups>").append(el("termsUrlHtml", base + "/terms.html?rate=" + r.id)).append("<insurance>")
					.append(el("currency", currency[0])).append(el("dailyAmount", money(r.insuranceDaily)))
					.append(el("totalCost", money(r.insuranceTotal))).append(el("termsUrl", base + "/insurance/" + r.id + ".pdf"))
					.append(el("accountID", r.supplier[2])).append("</insurance></rate>");
		}
		return b.toString();
	}

	private String user(Map<String, String> q) {
		String email = q.getOrDefault("email", "").trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}"))
			throw new IllegalArgumentException("Malformed e-mail address");
		if (blank(q.get("name")) || blank(q.get("surname")))
			throw new IllegalArgumentException("Name and surname are required");
		for (Map.Entry<String, String[]> user : users.entrySet())
			if (user.getValue()[0].equalsIgnoreCase(email))
				return user.getKey();
		String id = String.valueOf(++serial);
		users.put(id, new String[] { email, q.get("surname").trim(), q.get("name").trim(), q.get("country") });
		return id;
	}

	private String driver(Map<String, String> q) {
		String[] user = need(users, q.get("user"), "Unknown user");
		if (blank(q.get("name")) || blank(q.get("surname")))
			throw new IllegalArgumentException("Name and surname are required");
		LocalDate birthday = date(q.get("birthday"));
		if (!birthday.isBefore(LocalDate.now().minusYears(18)))
			throw new IllegalArgumentException("The driver must be at least 18");
		String id = String.valueOf(++serial);
		drivers.put(id, new String[] { q.get("user"), q.get("surname").trim(), q.get("name").trim(), q.getOrDefault("birthplace", ""),
				birthday.toString(), q.get("country"), q.getOrDefault("phone", ""), user[0] });
		return id;
	}

	private String booking(Map<String, String> q) {
		Rate rate = rates.get(q.get("rate"));
		if (rate == null || !rate.ts.equals(q.get("rateTS")) || !rate.request.equals(q.get("request")))
			throw new IllegalArgumentException("Unknown rate");
		String[] user = need(users, q.get("user"), "Unknown user");
		String[] driver = need(drivers, q.get("driver"), "Unknown driver");
		if (!driver[0].equals(q.get("user")))
			throw new IllegalArgumentException("The driver belongs to another user");
		Booking b = new Booking();
		b.id = String.valueOf(++serial);
		b.check = Long.toString(Math.abs(random.nextLong() % 2821109907456L), 36).toUpperCase(Locale.ROOT);
		b.reservation = "RES" + b.id;
		b.rate = rate;
		b.user = user;
		b.driver = driver;
		b.insurance = "1".equals(q.get("insurance"));
		b.flight = q.getOrDefault("flight", "");
		bookings.put(b.id, b);
		String insurance = b.insurance ? el("Required", "1") + el("Currency", rate.currency[0]) + el("DailyAmount", money(rate.insuranceDaily))
				+ el("TotalCost", money(rate.insuranceTotal)) + el("AccountID", rate.supplier[2]) : el("Required", "0");
		return el("ReservationID", b.reservation) + el("CCCharge", money(rate.ccCharge))
				+ el("CCUrl", base + "/payment.html?booking=" + b.id + "&check=" + b.check) + el("BookingEngine", rate.car[12])
				+ el("BookingID", b.id) + el("BookingCheckCode", b.check) + "<Insurance>" + insurance + "</Insurance>";
	}

	private Booking booking(String id, String check) {
		Booking b = bookings.get(id);
		if (b == null || !b.check.equals(check))
			throw new IllegalArgumentException("Unknown booking");
		return b;
	}

	// The billing stand-in: returns null when the payment went through, else the reason it did not.
	private String charge(Booking b, Map<String, String> q) {
		if (!paymentApproved)
			return "Payment declined";
		String number = q.getOrDefault("number", "").replace(" ", "");
		if (!number.matches("\\d{12,19}") || !q.getOrDefault("ccv", "").matches("\\d{3,4}") || blank(q.get("holder"))
				|| !("VI".equals(q.get("cardType")) || "MC".equals(q.get("cardType"))))
			return "Invalid card data";
		if (b.confirmation == null) {
			b.confirmation = "CN" + (++serial);
			b.supplierReference = b.rate.supplier[0].toUpperCase(Locale.ROOT) + b.id;
		}
		return null;
	}

	private String payment(Map<String, String> q) {
		Booking b = booking(q.get("booking"), q.get("check"));
		String refused = charge(b, q);
		if (refused != null)
			return el("error", refused);
		return el("ConfirmationNumber", b.confirmation) + el("SupplierName", b.rate.supplier[1])
				+ el("SupplierReference", b.supplierReference)
				+ el("VoucherURL", base + "/voucher.html?booking=" + b.id + "&check=" + b.check + "&lang=" + q.getOrDefault("lang", ""));
	}

	private Answer paymentPage(Map<String, String> q) {
		Booking b;
		try {
			b = booking(q.get("booking"), q.get("check"));
		} catch (IllegalArgumentException e) {
			return page(200, "Payment", "<p>Unknown booking</p><script>Android.sendError([\"Unknown booking\"]);</script>");
		}
		String refused = charge(b, q);
		if (refused != null)
			return page(200, "Payment", "<p>" + refused + "</p><script>Android.sendResponse(\"KO-" + refused + "\");</script>");
		return page(200, "Payment", "<p>Payment accepted: " + b.confirmation + "</p><script>Android.sendResponse(\"OK-" + b.confirmation + "-"
				+ b.id + "-" + b.check + "\");</script>");
	}

	private Answer termsPage(Rate r) {
		boolean it = "IT".equals(r.lang);
		String[] c = r.car;
		String cur = " " + r.currency[0];
		return page(200, "Terms of rental", "<h1>" + x(c[it ? 2 : 1]) + ": " + x(c[3]) + "</h1><ul>"
				+ li("Supplier", r.supplier[1]) + li("Rate", r.id)
				+ li("Pick-up", (r.pickup[it ? 3 : 2]) + ", " + r.from.toString().replace('T', ' '))
				+ li("Return", (r.dropoff[it ? 3 : 2]) + ", " + r.to.toString().replace('T', ' '))
				+ li("Seats", c[4] + " adults, " + c[5] + " children; " + c[6] + " pieces of luggage")
				+ li("Transmission", c[7].equals("1") ? "automatic" : "manual") + li("Air conditioning", c[8].equals("1") ? "yes" : "no")
				+ li("Mileage", c[9].equals("0") ? "unlimited" : c[9] + " km a day, extra kilometres are charged at the counter")
				+ li("Office", name("loc." + c[14], it)) + li("Availability", c[13].equals("1") ? "confirmed at booking" : "on request")
				+ li("Price", money(r.amount) + cur + " for " + r.days + " day(s)" + (r.age < 25 ? ", young driver fee included" : ""))
				+ li("Card charge at booking", money(r.ccCharge) + cur + "; the rest is paid at the pick-up counter")
				+ li("Insurance", money(r.insuranceDaily) + cur + " a day, " + money(r.insuranceTotal) + cur + " in all") + "</ul>");
	}

	private Answer voucherPage(Booking b, boolean it) {
		Rate r = b.rate;
		String cur = " " + r.currency[0];
		return page(200, "Voucher", "<h1>Voucher " + x(b.reservation) + "</h1><ul>"
				+ li("Status", b.confirmation == null ? "not paid" : "confirmed, number " + b.confirmation)
				+ li("Supplier", r.supplier[1] + (b.supplierReference == null ? "" : ", reference " + b.supplierReference))
				+ li("Driver", b.driver[2] + " " + b.driver[1] + " (" + b.user[0] + ")")
				+ li("Car", r.car[it ? 2 : 1] + ": " + r.car[3])
				+ li("Pick-up", r.pickup[it ? 3 : 2] + ", " + r.from.toString().replace('T', ' '))
				+ li("Return", r.dropoff[it ? 3 : 2] + ", " + r.to.toString().replace('T', ' '))
				+ li("Flight", b.flight)
				+ li("Amount", money(r.amount) + cur + (b.insurance ? ", insurance " + money(r.insuranceTotal) + cur : ", no insurance"))
				+ "</ul>");
	}

	private Answer insurancePdf(Rate r) {
		String cur = " " + r.currency[0];
		String[] lines = { "Insurance terms - rate " + r.id, r.supplier[1] + ", account " + r.supplier[2],
				"Car: " + r.car[1] + " (" + r.car[3] + ")", "Cover: collision damage and theft, excess waived",
				"Daily amount: " + money(r.insuranceDaily) + cur + ", total for " + r.days + " day(s): " + money(r.insuranceTotal) + cur,
				"From " + r.from.toString().replace('T', ' ') + " to " + r.to.toString().replace('T', ' ') };
		StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 18 TL");
		for (String line : lines)
			text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
		text.append(" ET");
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return new Answer(200, "application/pdf", pdf.toString().getBytes(ISO_8859_1));
	}

	private static Answer xml(String root, String children) {
		return new Answer(200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">" + children + "</" + root + ">").getBytes(UTF_8));
	}

	private static Answer page(int status, String title, String body) {
		return new Answer(status, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body>" + body + "</body></html>").getBytes(UTF_8));
	}

	private static String li(String label, String value) {
		return "<li>" + label + ": " + x(value) + "</li>";
	}

	private static String el(String name, String value) {
		return "<" + name + ">" + x(value) + "</" + name + ">";
	}

	private static String x(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static <T> T need(Map<String, T> map, String key, String message) {
		T value = key == null ? null : map.get(key);
		if (value == null)
			throw new IllegalArgumentException(message);
		return value;
	}

	private static String[] find(Map<String, String[]> map, int column, String value) {
		for (String[] row : map.values())
			if (row[column].equals(value))
				return row;
		return null;
	}

	private String name(String key, boolean it) {
		return names.get(key)[it ? 2 : 1];
	}

	private static boolean open(String[] location, LocalTime time) {
		String[] hours = location[7].split("-");
		int at = time.getHour() * 60 + time.getMinute();
		return minutes(hours[0]) <= at && at <= minutes(hours[1]);
	}

	private static int minutes(String hhmm) {
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	// Dates come as year-month-day, padded or not ("2027-1-5", "1990-01-05").
	private static LocalDate date(String ymd) {
		String[] p = ymd == null ? new String[0] : ymd.split("-");
		if (p.length != 3)
			throw new IllegalArgumentException("Malformed date: " + ymd);
		return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
	}

	private static LocalDateTime dateTime(String ymd, String hhmm) {
		if (hhmm == null || !hhmm.matches("\\d{1,2}:\\d{2}"))
			throw new IllegalArgumentException("Malformed time: " + hhmm);
		return date(ymd).atTime(LocalTime.of(Integer.parseInt(hhmm.split(":")[0]), Integer.parseInt(hhmm.split(":")[1])));
	}

	private static String query(Map<String, String> q) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : q.entrySet())
			b.append(b.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue().replace("%", "%25").replace(" ", "%20").replace("&", "%26"));
		return b.toString();
	}

	private static boolean blank(String s) {
		return s == null || s.isBlank();
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}
}
