

# Entrypoint of a transformation: the inputs are the example set, the declared inputs and the parameters as JSON.
# The script's transform(data, parameters, *inputs) returns the transformed data, or a tuple of it and the declared
# outputs; these are the outputs.
def rm_main(data, *inputs):
    import json as _json
    result = transform(data, _json.loads(inputs[-1]), *inputs[:-1])
    return result if isinstance(result, tuple) else (result,)
