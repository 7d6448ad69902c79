# Runs script.py of the current folder: reads the inputs input_<i>.arrow (Arrow stream, as a pandas data frame),
# input_<i>.pickle (a pickled object) and input_<i>.bin (bytes), calls rm_main with them, and writes each output
# as output_<i>.arrow (a data frame, as an Arrow stream) or output_<i>.pickle (any other object). On failure the
# error goes to error.txt and the exit code is 1. An output column with the name of an input column gets its role back,
# and the rest of its Arrow metadata where its type is still the one it came with.
import glob
import os
import pickle
import sys
import traceback

import pandas as pd
import pyarrow as pa

# the fields of the input tables by name
input_fields = {}


def read_input(path):
    if path.endswith('.arrow'):
        with pa.OSFile(path) as source:
            table = pa.ipc.open_stream(source).read_all()
        input_fields.update((field.name, field) for field in table.schema)
        return table.to_pandas()
    with open(path, 'rb') as file:
        data = file.read()
    return pickle.loads(data) if path.endswith('.pickle') else data


def with_input_metadata(field):
    source = input_fields.get(field.name)
    if source is None or not source.metadata:
        return field
    if source.type == field.type:
        return field.with_metadata(source.metadata)
    return field.with_metadata({key: value for key, value in source.metadata.items() if key == b'rm_role'})


def write_output(index, value):
    if isinstance(value, pd.DataFrame):
        table = pa.Table.from_pandas(value, preserve_index=False)
        table = pa.Table.from_arrays(table.columns, schema=pa.schema(map(with_input_metadata, table.schema), table.schema.metadata))
        with pa.OSFile('output_%d.arrow' % index, 'wb') as sink, pa.ipc.new_stream(sink, table.schema) as writer:
            writer.write_table(table)
    else:
        with open('output_%d.pickle' % index, 'wb') as file:
            pickle.dump(value, file)


def main():
    with open('script.py', encoding='utf-8') as file:
        code = compile(file.read(), 'script.py', 'exec')
    # the script runs first, so that the classes of pickled inputs are defined when they are read
    exec(code, globals())
    paths = sorted(glob.glob('input_*'), key=lambda path: int(path.split('_')[1].split('.')[0]))
    inputs = [read_input(path) for path in paths]
    result = globals()['rm_main'](*inputs)
    for index, value in enumerate(result if isinstance(result, tuple) else (result,)):
        write_output(index, value)


if __name__ == '__main__':
    try:
        main()
    except BaseException as error:
        traceback.print_exc()
        with open('error.txt', 'w', encoding='utf-8') as file:
            file.write('%s: %s' % (type(error).__name__, error))
        sys.exit(1)
