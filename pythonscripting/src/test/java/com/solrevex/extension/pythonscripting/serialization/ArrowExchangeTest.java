package com.solrevex.extension.pythonscripting.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.buffer.Buffers;
import com.solrevex.belt.buffer.DateTimeBuffer;
import com.solrevex.belt.buffer.NominalBuffer;
import com.solrevex.belt.buffer.NumericBuffer;
import com.solrevex.belt.buffer.ObjectBuffer;
import com.solrevex.belt.buffer.TimeBuffer;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.column.DateTimeColumn;
import com.solrevex.belt.column.type.RealArray;
import com.solrevex.belt.column.type.TextList;
import com.solrevex.belt.column.type.TextSet;
import com.solrevex.belt.reader.NumericReader;
import com.solrevex.belt.reader.ObjectReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.belt.table.Builders;
import com.solrevex.belt.table.Table;
import com.solrevex.belt.util.Belt;
import com.solrevex.belt.util.ColumnAnnotation;
import com.solrevex.belt.util.ColumnReference;
import com.solrevex.belt.util.ColumnRole;
import com.solrevex.extension.pythonscripting.serialization.arrow.TabularDataToArrowDeserializer;
import com.solrevex.extension.pythonscripting.serialization.arrow.TabularDataToArrowSerializer;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.UserError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleConsumer;
import java.util.stream.IntStream;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.BitVector;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.Float4Vector;
import org.apache.arrow.vector.TinyIntVector;
import org.apache.arrow.vector.UInt1Vector;
import org.apache.arrow.vector.UInt2Vector;
import org.apache.arrow.vector.UInt4Vector;
import org.apache.arrow.vector.UInt8Vector;
import org.apache.arrow.vector.VarCharVector;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.dictionary.Dictionary;
import org.apache.arrow.vector.dictionary.DictionaryProvider;
import org.apache.arrow.vector.ipc.ArrowFileReader;
import org.apache.arrow.vector.ipc.ArrowStreamReader;
import org.apache.arrow.vector.ipc.ArrowStreamWriter;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.DictionaryEncoding;
import org.apache.arrow.vector.types.pojo.Field;
import org.apache.arrow.vector.types.pojo.FieldType;
import org.apache.arrow.vector.types.pojo.Schema;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Arrow exchange: belt tables to Arrow streams and files and back, and streams such as a Python script writes.
 */
class ArrowExchangeTest {

	/** More rows than one Arrow batch holds, so that the reader appends batches. */
	private static final int ROWS = 600;

	private final TabularDataToArrowSerializer serializer = new TabularDataToArrowSerializer();
	private final TabularDataToArrowDeserializer deserializer = new TabularDataToArrowDeserializer();

	@Test
	void roundTripOfEveryColumnTypeThroughAStream() throws Exception {
		Table table = tableOfEveryType();

		Table back = read(write(table));

		assertEquals(table.labels(), back.labels());
		assertEquals(ROWS, back.height());
		for (int i = 0; i < table.width(); i++) {
			assertSameColumn(table.column(i), back.column(i), table.label(i));
		}
		assertTrue(((DateTimeColumn) back.column("nanos")).hasSubSecondPrecision());
		assertFalse(((DateTimeColumn) back.column("seconds")).hasSubSecondPrecision());
		assertEquals(List.of(ColumnRole.ID), back.getMetaData("integer", ColumnRole.class));
		assertEquals(List.of(ColumnRole.LABEL), back.getMetaData("nominal", ColumnRole.class));
		assertEquals("free text", back.getMetaData("text", ColumnAnnotation.class).get(0).toString());
		assertEquals("integer", back.getMetaData("real", ColumnReference.class).get(0).toString());
	}

	@Test
	void pathFormWritesAnArrowFile(@TempDir Path folder) throws Exception {
		serializer.serialize(new IOTable(tableOfEveryType()), folder.resolve("data").toString(), null);

		try (BufferAllocator allocator = new RootAllocator();
			 ArrowFileReader reader = new ArrowFileReader(Files.newByteChannel(folder.resolve("data.arrow")), allocator)) {
			Schema schema = reader.getVectorSchemaRoot().getSchema();
			assertEquals(tableOfEveryType().labels(), schema.getFields().stream().map(Field::getName).toList());
			assertEquals("Date-Time", schema.findField("nanos").getMetadata().get("rm_type"));
			int rows = 0;
			while (reader.loadNextBatch()) {
				rows += reader.getVectorSchemaRoot().getRowCount();
			}
			assertEquals(ROWS, rows);
		}
	}

	@Test
	void readsTheReadableTypesOfAStreamWrittenElsewhere() throws Exception {
		try (BufferAllocator allocator = new RootAllocator();
			 DictionaryProvider.MapDictionaryProvider dictionaries = new DictionaryProvider.MapDictionaryProvider()) {
			UInt1Vector uint1 = new UInt1Vector("uint1", allocator);
			UInt2Vector uint2 = new UInt2Vector("uint2", allocator);
			UInt4Vector uint4 = new UInt4Vector("uint4", allocator);
			UInt8Vector uint8 = new UInt8Vector("uint8", allocator);
			BitVector flag = new BitVector("flag", allocator);
			for (int i = 0; i < 2; i++) {
				uint1.setSafe(i, 200 + i);
				uint2.setSafe(i, 60000 + i);
				uint4.setSafe(i, (int) 3_000_000_000L + i);
				uint8.setSafe(i, 9_000_000_000_000L + i);
				flag.setSafe(i, i);
			}
			TinyIntVector signedCodes = dictionaryEncoded("signed", new ArrowType.Int(8, true), 1, dictionaries, allocator);
			UInt4Vector unsignedCodes = dictionaryEncoded("unsigned", new ArrowType.Int(32, false), 2, dictionaries, allocator);
			UInt1Vector manyCodes = dictionaryEncoded("many", new ArrowType.Int(8, false), 3, dictionaries, allocator,
					IntStream.range(0, 200).mapToObj(i -> "c" + i).toArray(String[]::new));
			manyCodes.setSafe(0, 199);
			manyCodes.setSafe(1, 0);
			signedCodes.setSafe(0, 1);
			signedCodes.setSafe(1, 0);
			unsignedCodes.setSafe(0, 0);
			unsignedCodes.setSafe(1, 1);
			List<FieldVector> vectors = new ArrayList<>(List.of(uint1, uint2, uint4, uint8, flag, signedCodes, unsignedCodes, manyCodes,
					utf8("text", Map.of("rm_type", "Text"), allocator), utf8("plain", Map.of(), allocator),
					utf8("nominal", Map.of("rm_type", "nominal"), allocator)));

			Table table = read(stream(vectors, dictionaries));

			assertEquals(3, table.height());
			assertNumbers(table.column("uint1"), ColumnType.INTEGER_53_BIT, 200, 201, Double.NaN);
			assertNumbers(table.column("uint2"), ColumnType.INTEGER_53_BIT, 60000, 60001, Double.NaN);
			assertNumbers(table.column("uint4"), ColumnType.INTEGER_53_BIT, 3e9, 3e9 + 1, Double.NaN);
			assertNumbers(table.column("uint8"), ColumnType.INTEGER_53_BIT, 9e12, 9e12 + 1, Double.NaN);
			assertObjects(table.column("flag"), ColumnType.NOMINAL, "False", "True", null);
			assertObjects(table.column("signed"), ColumnType.NOMINAL, "high", "low", null);
			assertObjects(table.column("unsigned"), ColumnType.NOMINAL, "low", "high", null);
			assertObjects(table.column("many"), ColumnType.NOMINAL, "c199", "c0", null);
			assertObjects(table.column("text"), ColumnType.TEXT, "a", "b", null);
			assertObjects(table.column("plain"), ColumnType.NOMINAL, "a", "b", null);
			assertObjects(table.column("nominal"), ColumnType.NOMINAL, "a", "b", null);
		}
	}

	@Test
	@Timeout(60)
	void nominalsWithLongValuesGoAsTextAndManyCategoriesAsShortCodesAndInfiniteIntegersAsReal() throws Exception {
		NominalBuffer longValues = Buffers.nominalBuffer(200, 2);
		ObjectBuffer<String> longerText = Buffers.textBuffer(200);
		NominalBuffer manyCategories = Buffers.nominalBuffer(200, 200);
		NumericBuffer integers = Buffers.integer53BitBuffer(200, false);
		for (int i = 0; i < 200; i++) {
			longValues.set(i, i % 2 == 0 ? "x".repeat(600) : "short");
			manyCategories.set(i, "category " + i);
			integers.set(i, i == 0 ? Double.POSITIVE_INFINITY : i);
			longerText.set(i, i == 1 ? "z".repeat(40_000) : "short");
		}
		Table table = Builders.newTableBuilder(200).add("long", longValues.toColumn())
				.add("many", manyCategories.toColumn()).add("integers", integers.toColumn())
				.add("longer", longerText.toColumn()).build(Belt.defaultContext());

		byte[] stream = write(table);

		try (BufferAllocator allocator = new RootAllocator();
			 ArrowStreamReader reader = new ArrowStreamReader(new ByteArrayInputStream(stream), allocator)) {
			Schema schema = reader.getVectorSchemaRoot().getSchema();
			assertEquals(new ArrowType.Utf8(), schema.findField("long").getType());
			assertEquals(new ArrowType.Int(16, true), schema.findField("many").getDictionary().getIndexType());
			assertEquals(ArrowType.ArrowTypeID.FloatingPoint, schema.findField("integers").getType().getTypeID());
		}
		Table back = read(stream);
		assertSameColumn(table.column("long"), back.column("long"), "long");
		assertSameColumn(table.column("many"), back.column("many"), "many");
		// a value longer than a batch's value budget goes in a batch of its own
		assertSameColumn(table.column("longer"), back.column("longer"), "longer");
		assertEquals(ColumnType.REAL, back.column("integers").type());
		assertEquals(Double.POSITIVE_INFINITY, Readers.numericReader(back.column("integers")).read());
	}

	@Test
	void rejectsStreamsItCannotRead() throws Exception {
		try (BufferAllocator allocator = new RootAllocator()) {
			Float4Vector singlePrecision = new Float4Vector("float32", allocator);
			singlePrecision.setSafe(0, 1.5f);
			byte[] float32 = stream(List.of(singlePrecision), null);
			byte[] utf8WithoutType = stream(List.of(utf8("text", Map.of("rm_role", "label"), allocator)), null);
			byte[] invalidRole = stream(List.of(utf8("text", Map.of("rm_type", "Nominal", "rm_role", "boss"), allocator)), null);

			IllegalArgumentException unknown = assertThrows(IllegalArgumentException.class, () -> read(float32));
			assertTrue(unknown.getMessage().startsWith("Unknown column type"));
			assertThrows(IllegalArgumentException.class, () -> read(utf8WithoutType));
			UserError role = assertThrows(UserError.class, () -> read(invalidRole));
			assertEquals("python_scripting.failure.invalid_role", role.getErrorIdentifier());
		}
	}

	@Test
	void rejectsWrongStreamsAndObjectsItCannotHandle() throws Exception {
		IOTable table = new IOTable(tableOfEveryType());
		OutputStream[] twoStreams = {new ByteArrayOutputStream(), new ByteArrayOutputStream()};
		assertThrows(IllegalArgumentException.class, () -> serializer.serialize(table, twoStreams, null));
		assertThrows(IllegalArgumentException.class, () -> serializer.serialize(new IOObject() {
		}, new OutputStream[]{new ByteArrayOutputStream()}, null));

		byte[] stream = write(table.getTable());
		assertThrows(IllegalArgumentException.class, () -> deserializer.deserialize(Map.of(
				"arrow", new ByteArrayInputStream(stream), "csv", new ByteArrayInputStream(stream)), null));
		assertThrows(IllegalArgumentException.class,
				() -> deserializer.deserialize(Map.of("csv", new ByteArrayInputStream(stream)), null));
	}

	/**
	 * Every column type with missing values, roles, an annotation and a reference.
	 */
	private static Table tableOfEveryType() {
		NumericBuffer real = Buffers.realBuffer(ROWS);
		NumericBuffer integer = Buffers.integer53BitBuffer(ROWS, true);
		NominalBuffer nominal = Buffers.nominalBuffer(ROWS, 3);
		ObjectBuffer<String> text = Buffers.textBuffer(ROWS);
		DateTimeBuffer seconds = Buffers.dateTimeBuffer(ROWS, false);
		DateTimeBuffer nanos = Buffers.dateTimeBuffer(ROWS, true);
		TimeBuffer time = Buffers.timeBuffer(ROWS, true);
		ObjectBuffer<TextList> textList = Buffers.textlistBuffer(ROWS);
		ObjectBuffer<TextSet> textSet = Buffers.textsetBuffer(ROWS);
		ObjectBuffer<RealArray> realArray = Buffers.realarrayBuffer(ROWS);
		String[] colors = {"red", "green", "blue"};
		for (int i = 0; i < ROWS; i++) {
			real.set(i, i % 7 == 0 ? Double.NaN : i * 0.25);
			integer.set(i, i % 5 == 0 ? Double.NaN : i - 300);
			nominal.set(i, i % 6 == 0 ? null : colors[i % 3]);
			text.set(i, i % 4 == 0 ? null : "text " + i);
			seconds.set(i, i % 8 == 0 ? null : Instant.ofEpochSecond(1_600_000_000L + i * 3600L));
			nanos.set(i, i % 9 == 0 ? null : Instant.ofEpochSecond(-86_400L + i * 61L, i * 1_000_003L));
			time.set(i, i % 10 == 0 ? null : LocalTime.ofNanoOfDay(i * 123_456_789_000L));
			textList.set(i, i % 13 == 1 ? null : new TextList(i % 3 == 0 ? List.of() : List.of("a" + i, "b", "a" + i)));
			textSet.set(i, i % 13 == 2 ? null : new TextSet(List.of("x", "y" + i % 2)));
			realArray.set(i, i % 13 == 3 ? null : new RealArray(i % 11 == 0 ? new double[0] : new double[]{i, i / 2.0}));
		}
		return Builders.newTableBuilder(ROWS).add("real", real.toColumn()).add("integer", integer.toColumn())
				.add("nominal", nominal.toColumn()).add("text", text.toColumn()).add("seconds", seconds.toColumn())
				.add("nanos", nanos.toColumn()).add("time", time.toColumn()).add("text list", textList.toColumn())
				.add("text set", textSet.toColumn()).add("real array", realArray.toColumn())
				.addMetaData("integer", ColumnRole.ID).addMetaData("nominal", ColumnRole.LABEL)
				.addMetaData("text", new ColumnAnnotation("free text")).addMetaData("real", new ColumnReference("integer"))
				.build(Belt.defaultContext());
	}

	private byte[] write(Table table) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		serializer.serialize(new IOTable(table), new OutputStream[]{out}, null);
		return out.toByteArray();
	}

	private Table read(byte[] stream) throws Exception {
		Map<String, InputStream> streams = Map.of("arrow", new ByteArrayInputStream(stream));
		return assertInstanceOf(IOTable.class, deserializer.deserialize(streams, null)).getTable();
	}

	/** Writes the vectors, all but the last with two rows and a missing third one, as one batch of a stream. */
	private static byte[] stream(List<FieldVector> vectors, DictionaryProvider dictionaries) throws Exception {
		int rows = vectors.size() == 1 ? 1 : 3;
		vectors.forEach(vector -> vector.setValueCount(rows));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (VectorSchemaRoot root = new VectorSchemaRoot(vectors);
			 ArrowStreamWriter writer = new ArrowStreamWriter(root, dictionaries, out)) {
			root.setRowCount(rows);
			writer.start();
			writer.writeBatch();
			writer.end();
		}
		return out.toByteArray();
	}

	/** A utf8 vector with the field metadata holding the values, by default "a", "b". */
	private static VarCharVector utf8(String name, Map<String, String> metadata, BufferAllocator allocator, String... values) {
		VarCharVector vector = new VarCharVector(new Field(name, new FieldType(true, new ArrowType.Utf8(), null, metadata), null), allocator);
		List<String> texts = values.length == 0 ? List.of("a", "b") : List.of(values);
		for (int i = 0; i < texts.size(); i++) {
			vector.setSafe(i, texts.get(i).getBytes(StandardCharsets.UTF_8));
		}
		return vector;
	}

	/** A vector of codes into the dictionary of the values, by default "low", "high", registered at the provider under the id. */
	@SuppressWarnings("unchecked")
	private static <V extends FieldVector> V dictionaryEncoded(String name, ArrowType.Int indexType, long id,
			DictionaryProvider.MapDictionaryProvider dictionaries, BufferAllocator allocator, String... categories) {
		String[] texts = categories.length == 0 ? new String[]{"low", "high"} : categories;
		VarCharVector values = utf8("values", Map.of(), allocator, texts);
		values.setValueCount(texts.length);
		DictionaryEncoding encoding = new DictionaryEncoding(id, false, indexType);
		dictionaries.put(new Dictionary(values, encoding));
		return (V) new Field(name, new FieldType(true, indexType, encoding), null).createVector(allocator);
	}

	private static void assertSameColumn(Column expected, Column actual, String label) {
		assertEquals(expected.type(), actual.type(), label);
		if (expected.type().category() == Column.Category.NUMERIC) {
			NumericReader expectedValues = Readers.numericReader(expected);
			NumericReader actualValues = Readers.numericReader(actual);
			while (expectedValues.hasRemaining()) {
				assertEquals(expectedValues.read(), actualValues.read(), label);
			}
		} else {
			ObjectReader<Object> expectedValues = Readers.objectReader(expected, Object.class);
			ObjectReader<Object> actualValues = Readers.objectReader(actual, Object.class);
			while (expectedValues.hasRemaining()) {
				assertEquals(contents(expectedValues.read()), contents(actualValues.read()), label);
			}
		}
	}

	/**
	 * @return the elements of a text list, text set or real array, as the converters read them, else the value
	 */
	private static Object contents(Object value) {
		List<Object> elements = new ArrayList<>();
		if (value instanceof Iterable) {
			((Iterable<?>) value).forEach(elements::add);
		} else if (value instanceof RealArray) {
			((RealArray) value).iterator().forEachRemaining((DoubleConsumer) elements::add);
		} else {
			return value;
		}
		return elements;
	}

	private static void assertNumbers(Column column, ColumnType<?> type, double... values) {
		assertEquals(type, column.type());
		double[] actual = new double[values.length];
		column.fill(actual, 0);
		assertEquals(Arrays.toString(values), Arrays.toString(actual));
	}

	private static void assertObjects(Column column, ColumnType<?> type, Object... values) {
		assertEquals(type, column.type());
		Object[] actual = new Object[values.length];
		column.fill(actual, 0);
		assertEquals(Arrays.asList(values), Arrays.asList(actual));
	}
}
